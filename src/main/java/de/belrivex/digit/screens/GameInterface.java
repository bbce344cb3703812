/*
 * An application listener extended with key presses, a URI string input and a debug flag.
 */
package de.belrivex.digit.screens;

import com.badlogic.gdx.ApplicationListener;

public interface GameInterface extends ApplicationListener {

    void pressKey(char key);

    void consume(String uri);

    boolean isDebug();
}

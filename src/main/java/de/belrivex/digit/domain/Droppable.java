/*
 * Contract a falling bomb uses to carry objects down and kill them on landing.
 */
package de.belrivex.digit.domain;

public interface Droppable {
    void setY(float v);
    float getY();
    void die();
    void startDropping();
}

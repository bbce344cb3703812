/*
 * Abstract scene2d input listener that carries a reusable Vector2 and makes subclasses supply a
 * Triangle.
 */
package de.belrivex.digit.component;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public abstract class TrInputListener extends InputListener {
	public Vector2 v = new Vector2();

	public abstract Triangle getTriangle();
}

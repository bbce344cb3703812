package de.belrivex.digit.component;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;

/**
 * A triangle in an actor's local coordinates, used as a touch zone.
 */
public class Triangle {
	private final Vector2 a;
	private final Vector2 b;
	private final Vector2 c;

	public Triangle(Vector2 a, Vector2 b, Vector2 c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}

	public boolean contains(Vector2 p) {
		return Intersector.isPointInTriangle(p, a, b, c);
	}
}

package de.belrivex.digit.domain;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import de.belrivex.digit.DigIt;

/**
 * Base of everything that lies in the level at (x, y): diamonds, sacks, bombs and pickups.
 * Subclasses set the bounds to their drawn size.
 */
public class Item {

	protected final DigIt game;
	protected float x;
	protected float y;
	public Rectangle bounds = new Rectangle();

	public Item(DigIt game, float x, float y) {
		this.game = game;
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * The bounds move along, so a pushed item blocks at its new place at once.
	 */
	public void setX(float x) {
		bounds.x += x - this.x;
		this.x = x;
	}

	public void act(float delta) {
	}

	public void draw(SpriteBatch batch) {
	}

	public boolean hits(Rectangle r) {
		return bounds.overlaps(r);
	}

	/**
	 * Called when the player touches the item. True means the item is used up and leaves the
	 * level; only pickups return true.
	 */
	public boolean performHit() {
		return false;
	}

	public float getWidth() {
		return bounds.width;
	}

	/**
	 * Lets go of whatever the item carries while falling.
	 */
	public void undrop() {
	}
}

/*
 * Draws a four-way touch pad and reports which direction is held. The constructor loads one
 * texture per direction plus a neutral one, sizes the actor to the neutral texture, and adds one
 * touch listener for each triangle between a side and the centre. The held direction also picks
 * the texture that draw uses, so the constants 1 to 4 double as texture indices and 0 as the
 * neutral picture.
 */
package de.belrivex.digit.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import de.belrivex.digit.DigIt;

/**
 * On-screen direction pad. Its square is cut along both diagonals into four triangles, one for
 * each direction; touching one sets that direction and letting go sets none (0).
 */
public class Dpad extends Actor {

	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int UP = 3;
	public static final int DOWN = 4;

	/**
	 * Index 0 is the neutral picture, and indices 1 to 4 match the direction constants.
	 */
	private final Texture[] textures = new Texture[5];
	private int direction;

	public Dpad(DigIt game) {
		textures[0] = game.getManager().get("data/Switch_Dpad.png", Texture.class);
		textures[LEFT] = game.getManager().get("data/Switch_Dpad_Left.png", Texture.class);
		textures[RIGHT] = game.getManager().get("data/Switch_Dpad_Right.png", Texture.class);
		textures[UP] = game.getManager().get("data/Switch_Dpad_Up.png", Texture.class);
		textures[DOWN] = game.getManager().get("data/Switch_Dpad_Down.png", Texture.class);
		float w = textures[0].getWidth();
		float h = textures[0].getHeight();
		setSize(w, h);
		// Each zone is one side plus the centre. For a 200 by 100 texture the centre is (100, 50),
		// so a touch at (20, 50) falls in the LEFT triangle (0,0), (0,100), (100,50).
		Vector2 centre = new Vector2(w / 2, h / 2);
		addZone(LEFT, new Triangle(new Vector2(0, 0), new Vector2(0, h), centre));
		addZone(RIGHT, new Triangle(new Vector2(w, 0), new Vector2(w, h), centre));
		addZone(UP, new Triangle(new Vector2(0, h), new Vector2(w, h), centre));
		addZone(DOWN, new Triangle(new Vector2(0, 0), new Vector2(w, 0), centre));
	}

	private void addZone(final int zoneDirection, final Triangle triangle) {
		addListener(new TrInputListener() {
			@Override
			public Triangle getTriangle() {
				return triangle;
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// All four listeners see every touch; only the listener whose triangle holds the
				// point claims it.
				if (!getTriangle().contains(v.set(x, y)))
					return false;
				setDirection(zoneDirection);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Scene2d calls touchUp only on a listener whose touchDown returned true, so
				// releasing a claimed touch clears the direction.
				setDirection(0);
			}
		});
	}

	public int getDirection() {
		return direction;
	}

	/**
	 * Only 0 to 4 are valid, because draw uses the direction as an index into textures.
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		batch.draw(textures[direction], getX(), getY(), getWidth(), getHeight());
		// Resetting to opaque white keeps the pad's tint and alpha from colouring later draws.
		batch.setColor(1, 1, 1, 1);
	}
}

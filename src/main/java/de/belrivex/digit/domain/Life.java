/*
 * A timed pickup that draws its "spec1" texture centred on its position but raised by 30 units,
 * and removes itself from the LevelScreen after five seconds. When a hit is reported, performHit
 * adds a life on the screen and plays the add-life sound.
 */
package de.belrivex.digit.domain;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import de.belrivex.digit.screens.LevelScreen;

public class Life extends Item {

	/**
	 * This counts down by each frame's delta, and act removes the item once it drops below zero.
	 */
	private float remainTimer = 5f; 
	
	private final TextureRegion region;
	private final LevelScreen screen;

	public Life(LevelScreen screen, float x, float y) {
		super(screen.getGame(), x, y);
		this.screen = screen;
		this.region = game.tr("spec1");
		// The bounds are centred and raised by 30, the same way as the picture in draw, so
		// collision matches what is shown.
		this.bounds.set(getX()-region.getRegionWidth()/2, getY()-region.getRegionHeight()/2+30f, region.getRegionWidth()  , region.getRegionHeight());
		
	}
	
	@Override
	public void act(float delta) {
		remainTimer -= delta;
		
		if (remainTimer < 0) {
			screen.removeItem(this);
		}
	}

	@Override
	public void draw(SpriteBatch batch) {
		super.draw(batch);
		batch.draw(region, getX()-region.getRegionWidth()/2, 30f+getY()-region.getRegionHeight()/2, region.getRegionWidth(), region.getRegionHeight());
	}

	@Override
	public boolean hits(Rectangle position) {
		return bounds.overlaps(position);
	}

	@Override
	public boolean performHit() {
		screen.addLife();
		game.playAddLife();

		return true;
	}

}

/*
 * A timed pickup that gives the level screen one more bomb. It lives for five seconds of act time
 * and then asks the screen to remove it. Until then it is drawn and hit-tested with the same
 * rectangle, centred on its position and raised 30 units, and a hit calls the screen's addBomb and
 * plays the add-life sound.
 */
package de.belrivex.digit.domain;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import de.belrivex.digit.screens.LevelScreen;

public class AddBomb extends Item {
    private final LevelScreen screen;
    /**
     * Seconds left; act subtracts each delta, and removal happens on the first frame the total
     * goes below zero.
     */
    private float remainTimer = 5.0f;
    private final TextureRegion texture;

    public AddBomb(LevelScreen screen, float x, float y) {
        super(screen.getGame(), x, y);
        this.screen = screen;
        texture = game.tr("spec5");
        bounds.set(
                getX() - texture.getRegionWidth() / 2,
                getY() - texture.getRegionHeight() / 2 + 30,
                texture.getRegionWidth(),
                texture.getRegionHeight()
        );
    }

    @Override
    public void act(float delta) {
        remainTimer -= delta;
        if (remainTimer < 0)
            screen.removeItem(this);
    }

    @Override
    public void draw(SpriteBatch batch) {
        super.draw(batch);
        batch.draw(texture,
                getX() - texture.getRegionWidth() / 2,
                getY() - texture.getRegionHeight() / 2 + 30,
                texture.getRegionWidth(),
                texture.getRegionHeight()
        );
    }

    @Override
    public boolean hits(Rectangle r) {
        return this.bounds.overlaps(r);
    }

    @Override
    public boolean performHit() {
        this.screen.addBomb();
        this.game.playAddLife();
        return true;
    }
}

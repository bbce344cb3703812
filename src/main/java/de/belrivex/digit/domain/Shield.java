/*
 * A shield pickup that removes itself from the level screen after five seconds. Its bounds and its
 * drawing are both lifted 30 units above the centred position. Touching it adds a shield, plays
 * the extra-life sound and returns true.
 */
package de.belrivex.digit.domain;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import de.belrivex.digit.screens.LevelScreen;

public class Shield extends Item {

    private float remainTimer = 5;
    private final TextureRegion t;
    private final LevelScreen screen;

    public Shield(LevelScreen screen, float cx, float cy) {
        super(screen.getGame(), cx, cy);
        this.screen = screen;
        t = game.tr("spec2");
        this.bounds.set(getX() - t.getRegionWidth() / 2, getY() - t.getRegionHeight() / 2 + 30, t.getRegionWidth(), t.getRegionHeight());
    }

    @Override
    public void act(float delta) {
        // Counts down from 5; removal happens on the first frame the timer falls below zero.
        remainTimer -= delta;
        if (remainTimer < 0) {
            screen.removeItem(this);
        }
    }

    @Override
    public void draw(SpriteBatch batch) {
        super.draw(batch);
        batch.draw(t, getX() - t.getRegionWidth() / 2, 30 + (getY() - t.getRegionHeight() / 2), t.getRegionWidth(), t.getRegionHeight());
    }

    @Override
    public boolean hits(Rectangle r) {
        return bounds.overlaps(r);
    }

    @Override
    public boolean performHit() {
        screen.addShield();
        game.playAddLife();
        return true;
    }
}

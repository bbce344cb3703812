/*
 * A gold-pile pickup, drawn and hit-tested at twice its region size and centred on its position.
 * It removes itself after five seconds. Touching it awards 300 points at its spot, plays the
 * treasure sound and returns true.
 */
package de.belrivex.digit.domain;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import de.belrivex.digit.screens.LevelScreen;

public class Treasure extends Item {

    private float remainTimer = 5;
    private final TextureRegion t;
    private final LevelScreen screen;

    public Treasure(LevelScreen screen, float cx, float cy) {
        super(screen.getGame(), cx, cy);
        this.screen = screen;
        t = game.tr("goldpile");
        // Offsetting by a full region width and height centres the doubled box on (x, y).
        this.bounds.set(getX() - t.getRegionWidth(), getY() - t.getRegionHeight(), t.getRegionWidth() * 2,
                t.getRegionHeight() * 2);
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
        batch.draw(t, getX() - t.getRegionWidth(), getY() - t.getRegionHeight(), t.getRegionWidth() * 2,
                t.getRegionHeight() * 2);
    }

    @Override
    public boolean hits(Rectangle r) {
        return bounds.overlaps(r);
    }

    @Override
    public boolean performHit() {
        screen.addPoints(x, y, 300);
        game.playTreasure();
        return true;
    }
}

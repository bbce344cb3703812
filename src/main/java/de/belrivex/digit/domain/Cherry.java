/*
 * A timed pickup that switches the level screen into catch mode. It stays for ten seconds of act
 * time before asking the screen to remove it, and it is drawn and hit-tested with one rectangle
 * centred on its position and raised 20 units. A hit calls startCatch and plays the add-life
 * sound.
 */
package de.belrivex.digit.domain;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import de.belrivex.digit.screens.LevelScreen;

public class Cherry extends Item {
    private final LevelScreen screen;
    /**
     * Seconds left; removal happens on the first act call after the total drops below zero.
     */
    private float remainTimer = 10.0f;
    private final TextureRegion texture;

    public Cherry(LevelScreen screen, float x, float y) {
        super(screen.getGame(), x, y);
        this.screen = screen;
        texture = game.tr("star");
        bounds.set(
                getX() - texture.getRegionWidth() / 2,
                getY() - texture.getRegionHeight() / 2 + 20,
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
                getY() - texture.getRegionHeight() / 2 + 20,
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
        this.screen.startCatch();
        this.game.playAddLife();
        return true;
    }
}

/*
 * A collectible that sparkles now and then and is worth 50 points. act either advances a running
 * animation until its duration has passed or starts one with a 2.5% chance per call. draw picks
 * the matching frame of game.bjewel, or frame 0 when idle, draws it at double size centred on the
 * position and sets the hit box to that same rectangle. A hit plays the diamond sound and asks the
 * screen to add 50 points at the diamond's position.
 */
package de.belrivex.digit.domain;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import de.belrivex.digit.DigIt;
import de.belrivex.digit.screens.LevelScreen;

public class Diamond extends Item {
    private final LevelScreen screen;
    protected TextureRegion texture;
    protected Animation<TextureRegion> animation;
    protected float aniTimer;
    protected boolean isAnimating = false;

    /**
     * Leaves screen null; performHit reaches screen.addPoints, which needs the constructor that
     * takes a screen.
     */
    public Diamond(DigIt game, float x, float y) {
        super(game, x, y);
        this.texture = game.tr("star");
        this.animation = game.bjewel;
        this.screen = null;
    }

    public Diamond(LevelScreen screen, float x, float y) {
        super(screen.getGame(), x, y);
        this.texture = screen.getGame().tr("star");
        this.animation = screen.getGame().bjewel;
        this.screen = screen;
    }

    @Override
    public void act(float delta) {
        if (isAnimating) {
            aniTimer += delta;
            if (aniTimer > animation.getAnimationDuration())
                isAnimating = false;

        } else {
            if (Math.random() < 0.025) {
                isAnimating = true;
                aniTimer = 0;
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch) {
        super.draw(batch);
        if (isAnimating)
            texture = animation.getKeyFrame(aniTimer);
        else
            texture = animation.getKeyFrame(0);
        batch.draw(texture,
                getX() - texture.getRegionWidth(),
                getY() - texture.getRegionHeight(),
                texture.getRegionWidth() * 2,
                texture.getRegionHeight() * 2
        );
        // This class sets bounds only here, so hits reflects the frame last drawn and is not set
        // by this class before the first draw.
        this.bounds.set(
                getX() - texture.getRegionWidth(),
                getY() - texture.getRegionHeight(),
                texture.getRegionWidth() * 2,
                texture.getRegionHeight() * 2
        );
    }

    @Override
    public boolean hits(Rectangle r) {
        return this.bounds.overlaps(r);
    }


    @Override
    public boolean performHit() {
        game.playDiamond();
        this.screen.addPoints(this.x, this.y, 50);
        return true;
    }
}

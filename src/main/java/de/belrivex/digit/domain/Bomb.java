/*
 * A placed bomb with a five-second fuse that falls through dug cells and crushes what it carries.
 * Each act step lowers the fuse and asks the screen to explode it at zero. Otherwise it maps its
 * position to a grid cell, with columns 100 wide counted from x minus 50 and rows 87 high, and
 * reads game.getLvl. While dropping it sinks 348 units per second, takes the overlapping player
 * and visible enemies as Droppables and moves them down with it, then calls die on each of them
 * when it lands.
 */
package de.belrivex.digit.domain;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import de.belrivex.digit.screens.LevelScreen;

import java.util.LinkedList;
import java.util.List;

public class Bomb extends Item {
    private final LevelScreen screen;
    private final TextureRegion texture;
    public static final int STATE_NONE = 0;
    public static final int STATE_WAIT = 1;
    public static final int STATE_DROP = 2;
    /**
     * act only switches between NONE and DROP; draw gives WAIT a swinging rotation.
     */
    protected int state = STATE_NONE;
    protected float timer = 5.0f; // timeout for explosion in seconds till explosion
    protected float dropWaiter; // used for shivering
    protected List<Droppable> droppables = new LinkedList<>(); // droppables carried along by the falling bomb
    protected float dropHeight;

    public Bomb(LevelScreen screen, float x, float y) {
        super(screen.getGame(), x, y);
        this.screen = screen;
        this.texture = game.tr("bomb");
        bounds.set(
                getX() - texture.getRegionWidth() / 2,
                getY() - texture.getRegionHeight() / 2,
                texture.getRegionWidth(),
                texture.getRegionHeight()
        );
    }

    public List<Droppable> getDroppables() {
        return droppables;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        timer -= delta;
        // Exploding returns at once, so that frame neither moves the bomb nor updates its bounds.
        if (timer <= 0) {
            screen.explode(this);
            return;
        }

        if (screen != null) {
            if (state == STATE_NONE) {
                // A fall starts when a cell one or two rows below holds 1; for example y = 304
                // gives (304 - 43) / 87 = 3, so rows 2 and 1 of the bomb's column are checked.
                if ((getY() - 43) / 87 > 0)
                    if (game.getLvl((int) ((getY() - 43) / 87) - 1,
                            (int) ((getX() - 50) / 100)) == 1
                            || game.getLvl((int) ((getY() - 43) / 87) - 2,
                            (int) ((getX() - 50) / 100)) == 1) {
                        state = STATE_DROP;
                        dropWaiter = 2;
                        screen.getGame().playDrop();
                    }
            } else if (state == STATE_DROP) {
                // 348 units per second is four rows of 87; dropHeight grows by the same amount
                // that y shrinks.
                dropHeight += 348 * delta;
                y -= 348 * delta;

                // The bomb keeps falling while y is at least 87 and a cell one or two rows below
                // is non-zero; for example y = 200 checks rows 1 and 0. Otherwise it lands.
                if (!(getY() / 87 - 1 < 0) &&
                        (game.getLvl((int) (getY() / 87) - 1,
                                (int) ((getX() - 50) / 100)) != 0 ||
                        game.getLvl((int) (getY() / 87) - 2,
                                (int) ((getX() - 50) / 100)) != 0)) {
                    // The isDropping and dropping checks keep an object from being added twice
                    // while it overlaps the bomb across several frames.
                    if (!screen.getPlayer().isDropping())
                        if (screen.getPlayer().getBounds().overlaps(bounds)) {
                            droppables.add(screen.getPlayer());
                            screen.getPlayer().startDropping();
                        }

                    for (Enemy enemy : screen.getVisEnemies())
                        if (!enemy.dropping && enemy.hits(bounds)) {
                            droppables.add(enemy);
                            enemy.startDropping();
                        }

                    // move droppables with us
                    for (Droppable droppable : droppables)
                        droppable.setY(droppable.getY() - 348 * delta);

                } else {
                    // Landing resets the state to NONE, so a later act can start a new fall; the
                    // carried list is kept until undrop clears it.
                    state = STATE_NONE;
                    screen.getGame().playHit();
                    for (Droppable droppable : droppables)
                        droppable.die();
                }
            }
        }

        bounds.setPosition(
                getX() - texture.getRegionWidth() / 2,
                getY() - texture.getRegionHeight() / 2
        );
    }

    @Override
    public float getWidth() {
        return texture.getRegionWidth() * 2;
    }

    @Override
    public void draw(SpriteBatch batch) {
        super.draw(batch);
        // Rotation is in degrees around the sprite centre and swings between -25 and 25.
        if (state == STATE_WAIT) {
            batch.draw(texture,
                    getX() - texture.getRegionWidth() / 2,
                    getY() - texture.getRegionHeight() / 2,
                    texture.getRegionWidth() / 2, texture.getRegionHeight() / 2,
                    texture.getRegionWidth(), texture.getRegionHeight(),
                    1, 1,
                    (float) (Math.cos(dropWaiter * 16) * 25)
            );
        } else {
            batch.draw(texture,
                    getX() - texture.getRegionWidth() / 2,
                    getY() - texture.getRegionHeight() / 2
            );
        }
    }

    @Override
    public boolean hits(Rectangle r) {
        return bounds.overlaps(r);
    }

    public boolean isDropping() {
        return (state == STATE_DROP);
    }

    @Override
    public void undrop() {
        droppables.clear();
    }

}

/*
 * A bag item run by a three-state machine in act. While idle it watches the two grid cells below
 * it. When one of them holds 1, it wobbles for two seconds and is drawn rotating. It then falls at
 * 348 units per second, gathering the player and visible enemies it overlaps into droppables and
 * moving them down with it. When it lands it goes idle again and calls die on everything it
 * carried; after a fall of more than 184 units it is also swapped for a treasure.
 */
package de.belrivex.digit.domain;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import de.belrivex.digit.DigIt;
import de.belrivex.digit.screens.LevelScreen;

import java.util.LinkedList;
import java.util.List;

public class Sack extends Item {

    /**
     * Bodies caught during a fall. getDroppables returns this same list rather than a copy, and
     * undrop empties it.
     */
    protected List<Droppable> droppables = new LinkedList<>();
    /**
     * Distance fallen since the wait ended; it is reset to 0 there and compared with 184 on
     * landing.
     */
    protected float dropHeight;
    protected int state = STATE_NONE;
    /**
     * Seconds of wobble left before the fall. It is set to 2 when waiting begins and counted down
     * only in the wait state.
     */
    protected float dropWaiter;
    private final TextureRegion t;
    private final LevelScreen screen;
    public static final int STATE_WAIT = 1;
    public static final int STATE_DROP = 2;
    public static final int STATE_NONE = 0;

    /**
     * With no screen, act skips the whole state machine, so this sack never wobbles or falls; it
     * only keeps its bounds centred.
     */
    public Sack(DigIt game, int cx, int cy) {
        super(game, cx, cy);
        screen = null;
        t = game.tr("bag");
        this.bounds.set(getX() - t.getRegionWidth() / 2, getY() - t.getRegionHeight() / 2, t.getRegionWidth(), t.getRegionHeight());
    }

    public Sack(LevelScreen screen, float cx, float cy) {
        super(screen.getGame(), cx, cy);
        this.screen = screen;
        t = game.tr("bag");
        this.bounds.set(getX() - t.getRegionWidth() / 2, getY() - t.getRegionHeight() / 2, t.getRegionWidth(), t.getRegionHeight());
    }

    public List<Droppable> getDroppables() {
        return droppables;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (screen != null) {
            switch (state) {
                case STATE_NONE:
                    // Row and column come from the position: y=305 gives (305-43)/87 ≈ 3.01, so
                    // row 3 and cells in rows 2 and 1 are checked; x=250 gives (250-50)/100 =
                    // column 2.
                    if ((getY() - 43) / 87 > 0) {
                        if (game.getLvl((int) ((getY() - 43) / 87) - 1, (int) ((getX() - 50) / 100)) == 1
                                || game.getLvl((int) ((getY() - 43) / 87) - 2, (int) ((getX() - 50) / 100)) == 1) {
                            state = STATE_WAIT;
                            dropWaiter = 2;
                            screen.getGame().playToink();
                        }
                    }
                    break;
                case STATE_WAIT:
                    // Waiting goes on only while the sack is at least one row high and one of the
                    // two cells below is non-zero; otherwise it goes back to idle without falling.
                    if (!(getY() / 87 < 1)
                            && (game.getLvl((int) ((getY() - 43) / 87) - 1, (int) ((getX() - 50) / 100)) != 0
                            || game.getLvl((int) ((getY() - 43) / 87) - 2, (int) ((getX() - 50) / 100)) != 0)) {
                        dropWaiter -= delta;
                        if (dropWaiter <= 0) {
                            dropHeight = 0;
                            state = STATE_DROP;
                            screen.getGame().playDrop();
                        }
                    } else {
                        state = STATE_NONE;
                    }
                    break;
                case STATE_DROP:
                    // y and dropHeight move by the same step, so dropHeight holds the total
                    // distance fallen.
                    y -= delta * 348;
                    dropHeight += delta * 348;

                    // Here the row is y/87 with no 43 offset. The fall continues while either of
                    // the two cells below is non-zero.
                    if (!(getY() / 87 - 1 < 0)
                            && (!(game.getLvl((int) (getY() / 87) - 1, (int) ((getX() - 50) / 100)) == 0) || !(game.getLvl((int) (getY() / 87) - 2, (int) ((getX() - 50) / 100)) == 0))) {
                        // Anything already dropping is skipped, so each body is added at most once
                        // per fall.
                        if (!screen.getPlayer().isDropping() && screen.getPlayer().getBounds().overlaps(bounds)) {
                            droppables.add(screen.getPlayer());
                            screen.getPlayer().startDropping();
                        }

                        for (Enemy e : screen.getVisEnemies()) {
                            if (!e.dropping && e.hits(bounds)) {
                                droppables.add(e);
                                e.startDropping();
                            }
                        }

                        // Carried bodies move down by exactly the sack's step, so they stay in
                        // place relative to it.
                        for (Droppable droppable : droppables) {
                            droppable.setY(droppable.getY() - delta * 348);
                        }
                    } else {
                        state = STATE_NONE;
                        screen.getGame().playHit();

                        // Only a fall longer than 184 units replaces the sack with a treasure 50
                        // units below it; after a shorter fall it stays where it is, idle.
                        if (dropHeight > 184) {
                            screen.removeItem(this);
                            screen.addTreasure(getX(), getY() - 50);
                        }

                        for (Droppable droppable : droppables) {
                            droppable.die();
                        }
                    }
                    break;
            }
        }

        // Bounds are recentred after every move, including during the fall.
        this.bounds.setPosition(getX() - t.getRegionWidth() / 2, getY() - t.getRegionHeight() / 2);
    }

    @Override
    public float getWidth() {
        return t.getRegionWidth() * 2;
    }

    @Override
    public void draw(SpriteBatch batch) {
        super.draw(batch);

        if (state == STATE_WAIT) {
            // While waiting, it rotates about its centre by cos(dropWaiter*16)*25 degrees, so it
            // swings between -25 and 25 as the countdown runs.
            batch.draw(t, getX() - t.getRegionWidth() / 2, getY() - t.getRegionHeight() / 2, t.getRegionWidth() / 2, t.getRegionHeight() / 2, t.getRegionWidth(), t.getRegionHeight(), 1f, 1f, (float) (Math.cos(dropWaiter * 16) * 25));
        } else {
            batch.draw(t, getX() - t.getRegionWidth() / 2, getY() - t.getRegionHeight() / 2);
        }
    }

    @Override
    public boolean hits(Rectangle r) {
        return bounds.overlaps(r);
    }

    public boolean isDropping() {
        return state == STATE_DROP;
    }

    @Override
    public void undrop() {
        droppables.clear();
    }
}

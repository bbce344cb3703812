/*
 * A monster that walks the dug cells of the level grid and, for punks and ninjas, periodically
 * digs new ones. Its logical position maps to cells of 100 by 87 units, while the hit box and the
 * sprite are half the texture size, centred at the position plus (50, 43). Each act first updates
 * the eating toggle and then chooses moveDir. Eating enemies steer toward the player and turn
 * every undug cell they stand in into 1 with a splatter. Other enemies keep going while the next
 * cell is dug, sometimes turning at cell centres, and otherwise retry random directions.
 */
package de.belrivex.digit.domain;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import de.belrivex.digit.DigIt;
import de.belrivex.digit.screens.LevelScreen;

import java.util.Random;

public class Enemy implements Droppable {
    protected static final Random random = new Random();
    private TextureRegion texture;
    protected float animState;
    public Rectangle bounds = new Rectangle();
    protected float x, y;
    protected LevelScreen screen;
    protected EnemyKind kind;
    protected float speed = 1;
    protected boolean eating = false;
    protected float eatTimer = 0;
    // 0 = right, 1 = up, 2 = left, 3 = down, -1 = none, as in Player's DIR_ values
    protected int moveDir;
    protected boolean dropping = false;

    public Enemy(LevelScreen screen, EnemyKind kind, float x, float y) {
        // GREEN falls through to the red texture.
        texture = screen.getGame().tr((kind == EnemyKind.BLUE) ? "blue" : (kind == EnemyKind.PUNK) ? "punk" : (kind == EnemyKind.NINJA) ? "ninja" : "red");
        this.screen = screen;
        this.kind = kind;

        bounds.setWidth(texture.getRegionWidth() / 2);
        bounds.setHeight(texture.getRegionHeight() / 2);

        setPosition(x, y);

        // Speed is in cells per second; PUNK keeps the default of 1.
        if (kind == EnemyKind.BLUE) {
            speed = 1.5f;
        } else if (kind == EnemyKind.GREEN) {
            speed = 2.0f;
        } else if (kind == EnemyKind.NINJA) {
            speed = 2.0f;
        }
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        // Example: an 80 by 80 texture gives a 40 by 40 box, which at x = 150, y = 130 sits at
        // (180, 153).
        bounds.setPosition(x - bounds.width / 2 + 50, y - bounds.height / 2 + 43);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public void setY(float v) {
        setPosition(getX(), v);
    }

    public void setX(float v) {
        setPosition(v, getY());
    }

    @Override
    public void die() {
        screen.killEnemy(this);
    }

    @Override
    public void startDropping() {
        this.dropping = true;
        // Shifts y up half a row directly and leaves bounds stale until the next setPosition, such
        // as the carrying bomb's setY.
        y = y + 43;
    }

    public void reset(int x, int y) {
        setPosition(x, y);
        // With no direction, the next act picks one afresh; eating and its timer are left as they
        // are.
        moveDir = -1;
        dropping = false;
    }

    public void act(float delta) {
        // While carried by a bomb, the enemy is moved only by the bomb.
        if (dropping)
            return;

        // handle eatTimer for Punks and Ninjas
        eatTimer -= delta;
        if (eatTimer <= 0) {
            // eatTimer starts at 0, so the first act turns eating on for punks and ninjas, and
            // after that it flips every 10 seconds.
            eatTimer = 10;
            if (kind == EnemyKind.PUNK || kind == EnemyKind.NINJA)
                eating = !eating;
        }

        int x = (int) (getX() / 100);
        int y = (int) (getY() / 87);

        // v is the fraction of a cell to move this frame, applied as v * 100 units horizontally or
        // v * 87 vertically; at speed 2 and delta 0.02 that is 4 units sideways.
        float v = speed * delta;
        if (eating) {
            DigIt game = screen.getGame();
            // Outside the level area, with margins of 50, the direction is dropped, so the choice
            // below starts from none.
            if (getX() < 50) {
                moveDir = -1;

            } else if (getX() > screen.getGame().getLevelWidth() * 100) {
                moveDir = -1;

            } else if (getY() < 50)
                moveDir = -1;
            else if (getY() > screen.getGame().getLevelHeight() * 87)
                moveDir = -1;

            if (moveDir != -1 && !(moveDir == 2 && getX() % 100 > 47 && getX() % 100 < 53) &&
                    !(moveDir == 0 && getX() % 100 > 47 && getX() % 100 < 53)) {
                // moving vertically near the middle of a row: turn towards the player horizontally
                if ((moveDir == 1 && getY() % 87 > 40 && getY() % 87 < 46 ||
                        moveDir == 3 && getY() % 87 > 40 && getY() % 87 < 46)
                        && (moveDir == -1 || random.nextBoolean())) {
                    // On a coin flip while moving vertically near a row centre, the enemy turns
                    // toward the player's side and snaps y to the centre; y = 128 has 128 % 87 =
                    // 41, so it moves to 130.
                    if (screen.getPlayer().getX() + 50 < getX()) {
                        moveDir = 2;
                        setY(getY() + (43 - (getY() % 87)));

                    } else if (screen.getPlayer().getX() + 50 > getX()) {
                        moveDir = 0;
                        setY(getY() + (43 - (getY() % 87)));
                    }
                }
            } else if (moveDir == -1 || random.nextBoolean()) {
                // The enemy turns vertically toward the player only when the player is more than
                // 50 units above or below, and x is snapped; x = 148 becomes 150.
                if (screen.getPlayer().getY() + 50 < getY()) {
                    moveDir = 3;
                    setX(getX() + (50 - (getX() % 100)));

                } else if (screen.getPlayer().getY() - 50 > getY()) {
                    moveDir = 1;
                    setX(getX() + (50 - (getX() % 100)));
                }
            }
            // Digging turns an undug cell under the enemy into 1, with a splatter placed by
            // direction; at x = 250 the column is 2, giving an effect x of 250 when moving left.
            if (game.getLvl(y, ((int) (this.x - 50)) / 100) == 0) {
                if (moveDir == 2) {
                    screen.addSplatterEffect(((int) (this.x - 50) / 100) * 100 + 50, y * 87 + 87, Player.brown);
                    game.playNohit();
                } else if (moveDir == 0) {
                    screen.addSplatterEffect(((int) (this.x - 50) / 100) * 100 + 150, y * 87 + 87, Player.brown);
                    game.playNohit();
                } else if (moveDir == 3) {
                    screen.addSplatterEffect(((int) (this.x - 50) / 100) * 100 + 100, y * 87 + 43, Player.brown);
                    game.playNohit();
                } else if (moveDir == 1) {
                    screen.addSplatterEffect(((int) (this.x - 50) / 100) * 100 + 100, y * 87 + 43 + 87, Player.brown);
                    game.playNohit();
                }
                game.setLvl((int) ((this.x - 50) / 100), y, 1);
            }

        } else {
            // can the enemy keep on moving in its current direction?
            boolean canContinue = moveDir != -1
                    && !(moveDir == 2 && ((int) ((getX() - v * 100 - 50) / 100) < 0
                            || this.screen.getGame().getLvl(y, (int) ((getX() - v * 100 - 50) / 100)) != 1))
                    && !(moveDir == 0 && this.screen.getGame().getLvl(y, (int) ((getX() + v * 100 + 50) / 100)) != 1)
                    && !(moveDir == 3 && ((int) (getY() - v * 87 - 43) < 0
                            || this.screen.getGame().getLvl((int) ((getY() - v * 87 - 43) / 87), x) != 1))
                    && !(moveDir == 1 && this.screen.getGame().getLvl((int) ((getY() + v * 87 + 43) / 87), x) != 1);

            // canContinue tests the cell the next step would reach; for example x = 250 moving
            // left at v = 0.02 checks column (250 - 2 - 50) / 100 = 1, which must hold 1.
            if (canContinue) {
                // The int cast applies to getX() before the modulo, so a turn is only considered
                // when the integer part of x is 50 within its column.
                if ((moveDir == 2 || moveDir == 0) && (int) getX() % 100 == 50) {
                    // in the middle of a column: maybe turn up or down
                    int preferredDir	= random.nextBoolean() ? 1 : 3;
                    int voffx			= 0;
                    int voffy			= (preferredDir == 3) ? -87 : 87;
                    boolean canMove		= (int) ((getY() + voffy) / 87) >= 0 && (int) ((getX() + voffx) / 100) >= 0
                            && this.screen.getGame().getLvl((int) ((getY() + voffy) / 87), (int) ((getX() + voffx) / 100)) == 1;
                    boolean randomMove	= random.nextBoolean();
                    // A turn toward the player always passes the coin flip, but canMove still
                    // requires the target cell to be dug.
                    if (screen.getPlayer().getY() < this.y && preferredDir == 3 ||
                            screen.getPlayer().getY() > this.y && preferredDir == 1)
                        randomMove = true;
                    if (canMove && randomMove)
                        moveDir = preferredDir;

                } else if ((moveDir == 1 || moveDir == 3) && (int) getY() % 87 == 42) {
                    // in the middle of a row: maybe turn left or right
                    int preferredDir	= random.nextBoolean() ? 2 : 0;
                    // This is the same check at a row centre, where y mod 87 equals 42, for a left
                    // or right turn.
                    int voffx			= (preferredDir == 2) ? -100 : 100;
                    int voffy			= 0;
                    boolean canMove		= (int) ((getY() + voffy) / 87) >= 0 && (int) ((getX() + voffx) / 100) >= 0
                            && this.screen.getGame().getLvl((int) ((getY() + voffy) / 87), (int) ((getX() + voffx) / 100)) == 1;
                    boolean randomMove	= random.nextBoolean();
                    if (screen.getPlayer().getX() < this.x && preferredDir == 2 ||
                            screen.getPlayer().getX() > this.x && preferredDir == 0)
                        randomMove = true;
                    if (canMove && randomMove)
                        moveDir = preferredDir;
                }

            } else {
                // blocked or no direction yet: pick a random direction, preferably towards the player
                int newDir = 0;
                boolean found = false;
                // Random directions are retried until one is accepted. canMove needs a dug target
                // cell and bars downward moves into row 0 and left moves to an x under 100; for
                // moves away from the player, a coin flip replaces that check.
                while (!found) {
                    int speedY = 0, speedX = 0;
                    newDir = random.nextInt(4);
                    if (newDir == 3)
                        speedY = -87;
                    else if (newDir == 1)
                        speedY = 87;
                    else if (newDir == 2)
                        speedX = -100;
                    else if (newDir == 0)
                        speedX = 100;

                    boolean canMove = (int) ((getY() + speedY) / 87) >= 0
                            && (int) ((getX() + speedX) / 100) >= 0
                            && this.screen.getGame().getLvl((int) ((getY() + speedY) / 87),
                                    (int) ((getX() + speedX) / 100)) == 1;
                    if (newDir == 3 && (int) ((getY() + speedY) / 87) < 1)
                        canMove = false;
                    if (newDir == 2 && (getX() + speedX) / 100 < 1)
                        canMove = false;
                    if (screen.getPlayer().getX() < this.x && newDir == 0)
                        canMove = random.nextBoolean();
                    if (screen.getPlayer().getX() > this.x && newDir == 2)
                        canMove = random.nextBoolean();
                    if (screen.getPlayer().getY() < this.y && newDir == 1)
                        canMove = random.nextBoolean();

                    // A downward move while the player is higher is accepted on a coin flip.
                    found = (screen.getPlayer().getY() > this.y && newDir == 3) ? random.nextBoolean() : canMove;
                }
                moveDir = newDir;
            }

        }

        // Horizontal steps also need screen.canMoveToLeft or canMoveToRight to accept the shifted
        // box, and when refused the direction reverses instead. Vertical steps are not checked
        // here.
        if (moveDir == 2 && screen.canMoveToLeft(bounds.getX() - v * 100, bounds.getY(), bounds.getWidth(), bounds.getHeight()))
            setPosition(getX() - v * 100, getY());
        else if (moveDir == 0 && screen.canMoveToRight(bounds.getX() + v * 100, bounds.getY(), bounds.getWidth(), bounds.getHeight()))
            setPosition(getX() + v * 100, getY());
        else if (moveDir == 3)
            setPosition(getX(), getY() - v * 87);
        else if (moveDir == 1)
            setPosition(getX(), getY() + v * 87);
        else if (moveDir == 2)
            moveDir = 0;
        else if (moveDir == 0)
            moveDir = 2;
    }

    public EnemyKind getKind() {
        return kind;
    }

    public void draw(SpriteBatch batch) {
        TextureRegion t = this.texture;

        // While the screen's catchTimer is positive, the ghost texture is drawn instead.
        if (screen.catchTimer > 0)		// catchable enemies are drawn as ghosts
            t = screen.getGame().tr("ghost");

        // The flip is stored on the region itself, so it is only toggled when the facing has to
        // change.
        if (moveDir == 2 && !t.isFlipX())
            t.flip(true, false);
        else if (moveDir == 0 && t.isFlipX())
            t.flip(true, false);

        // The sprite is drawn at half size, centred on the same point as the hit box.
        batch.draw(t, x - t.getRegionWidth() / 4 + 50, y - t.getRegionHeight() / 4 + 43, t.getRegionWidth() / 2, t.getRegionHeight() / 2);


    }

    public boolean hits(Rectangle r) {
        return this.bounds.overlaps(r);
    }

    public enum EnemyKind {
        BLUE, GREEN, PUNK, NINJA
    }

}

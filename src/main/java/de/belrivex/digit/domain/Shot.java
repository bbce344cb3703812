/*
 * A 20×20 projectile that moves in a straight line by speed times delta on each act call, dragging
 * an optional particle effect with it. It is removed through the screen's killShot in three cases:
 * when it leaves the level area, when the grid cell at its position is not 1, or when it overlaps
 * a visible enemy, which is killed as well. Both the grid and the enemy cases play a sound, while
 * leaving the area is silent.
 */
package de.belrivex.digit.domain;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import de.belrivex.digit.component.ParticleEffectActor;
import de.belrivex.digit.screens.LevelScreen;

public class Shot {

    public ParticleEffectActor effect;
    protected float x;
    protected float y;
    protected Rectangle bounds = new Rectangle();
    protected Vector2 speed = new Vector2();
    private final LevelScreen screen;

    public Shot(LevelScreen screen, float cx, float cy, float xspeed, float yspeed) {
        this.screen = screen;
        x = cx;
        y = cy;
        speed.set(xspeed, yspeed);
        bounds.setWidth(20);
        bounds.setHeight(20);
    }

    public void act(float delta) {
        x += speed.x * delta;
        y += speed.y * delta;

        bounds.setPosition(x - bounds.width / 2, y - bounds.height / 2);
        if (effect != null) {
            effect.setPosition(x, y);
        }
        // The level area is the number of columns times 100 wide and the number of rows times 87
        // high.
        if (x <= 0 || y <= 0 || x >= screen.getGame().getLevelWidth() * 100 || y >= screen.getGame().getLevelHeight() * 87) {
            screen.killShot(this);
        } else if (screen.getGame().lvl[(int) ((y - 43) / 87)][(int) ((x - 50) / 100)] != 1) {
            screen.killShot(this);
            screen.getGame().playNohit();
        } else {
            for (int i = 0; i < screen.getVisEnemies().size; i++) {
                if (screen.getVisEnemies().get(i).hits(bounds)) {
                    screen.killEnemy(screen.getVisEnemies().get(i));
                    // Stepping the index back makes the loop check the entry now at i again, which
                    // covers a list that got shorter after the kill.
                    i--;
                    screen.killShot(this);
                    screen.getGame().playHitGhost();
                }
            }
        }
    }

    public void draw(Batch batch) {

    }
}

/*
 * Plays a logo splash that grows from nothing, wobbles, and then gives way to a loading backdrop
 * with one of two random hint images. It then calls game.initialize and fades to the menu. A
 * single parallel action on the logo drives the timing: a forever branch recentres it each frame
 * until repos is cleared, and a sequence scales, rotates and schedules the later steps. initialize
 * runs at 2.9 s (0.5 grow + 0.5 wait + 0.4 wobble + 0.5 wait + 1 s), and the switch to the menu is
 * requested 1.5 s later.
 */
package de.belrivex.digit.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import de.belrivex.digit.DigIt;

import java.util.Random;

public class OldSplashScreen extends StagedScreen {
    private final Image main;
    /**
     * While true, the forever branch keeps the logo centred as its scale changes; it is cleared
     * once the origin is moved for rotation.
     */
    private boolean repos = true;
    private final Texture img;

    public OldSplashScreen(final DigIt game) {
        super(game);
        img = new Texture(Gdx.files.internal("data/belrivex.png"));
        img.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        main = new Image(img);
        // Takes the scale from 1 to 0, so the next line centres a zero-size image on the stage
        // midpoint.
        main.scaleBy(-1);
        main.setPosition(stage.getWidth() / 2f - main.getWidth() * main.getScaleX() / 2f, stage.getHeight() / 2f - main.getHeight() * main.getScaleY() / 2f);
        ParallelAction action = Actions.parallel(
                Actions.forever(
                        Actions.run(new Runnable() {

                            @Override
                            public void run() {
                                if (repos) {
                                    // Scaling works from the bottom-left corner while the origin
                                    // is (0, 0), so the position is recomputed from the scaled
                                    // size to keep the logo centred.
                                    main.setPosition((stage.getWidth() / 2f - main.getWidth() * main.getScaleX() / 2f), (stage.getHeight() / 2f - main.getHeight() * main.getScaleY() / 2f));
                                }
                            }
                        })
                ),
                Actions.sequence(

                        Actions.scaleTo(0.01f, 0.01f),
                        Actions.scaleTo(1.5f, 1.5f, 0.5f),
                        Actions.delay(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                repos = false;
                                // Moving the origin to the centre at scale 1.5 would shift the
                                // drawn image by w/2 - 0.75w = -w/4, so the moveBy of w/4 and h/4
                                // keeps it in place for the wobble.
                                main.setOrigin(main.getWidth() / 2f, main.getHeight() / 2f);
                                main.moveBy(main.getWidth() / 4f, main.getHeight() / 4f);
                            }
                        }),
                        Actions.rotateTo(20f, 0.05f),
                        Actions.rotateTo(-20f, 0.1f),
                        Actions.rotateTo(20f, 0.1f),
                        Actions.rotateTo(-20f, 0.1f),
                        Actions.rotateTo(0f, 0.05f),
                        Actions.delay(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                Random r = new Random();
                                Image b = new Image(new Texture(Gdx.files.internal("data/loadback.png")));
                                b.setColor(1f, 1f, 1f, 0f);
                                b.addAction(Actions.fadeIn(0.5f));
                                stage.addActor(b);
                                // nextInt(2) + 1 picks hint1 or hint2 with equal chance.
                                Image g = new Image(new Texture(Gdx.files.internal("data/hint" + (r.nextInt(2) + 1) + ".png")));
                                g.setColor(1f, 1f, 1f, 0f);
                                g.addAction(Actions.fadeIn(0.5f));
                                g.setPosition(800f - g.getWidth() / 2f, 400f);
                                stage.addActor(g);
                                Image l = new Image(new Texture(Gdx.files.internal("data/loading.png")));
                                l.setColor(1f, 1f, 1f, 0f);
                                l.addAction(Actions.fadeIn(0.5f));
                                l.setPosition(800f - l.getWidth() / 2f, 50f);
                                stage.addActor(l);
                                // The logo fades out over the same 0.5 s in which the loading
                                // images fade in.
                                main.addAction(Actions.fadeOut(0.5f));
                            }
                        }),
                        Actions.delay(1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Runs one second after the loading images begin fading in, when
                                // the fades are complete.
                                initialize();
                            }
                        })

                )

        );
        // The whole stage fades in over the first second, while the logo grows.
        stage.addAction(Actions.fadeIn(1f));
        main.addAction(action);
        stage.addActor(main);
        Gdx.input.setInputProcessor(stage);
    }

    private void initialize() {
        // game.initialize runs first, and the switch to the menu screen is requested 1.5 s later.
        game.initialize();
        stage.addAction(Actions.sequence(Actions.delay(1.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                game.fadeThenEnd(OldSplashScreen.this, "menu");
            }
        })));
    }
}

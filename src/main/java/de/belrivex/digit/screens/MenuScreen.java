/*
 * Builds the main menu on the stage: four text entries stacked 120 units apart, image buttons for
 * the shop, rating and invites, decorative images, and a set of items that appear one by one with
 * particle splatters. The constructor creates the actors once, and onStart re-adds them to a
 * cleared stage each time the screen starts. render then draws only the items revealed so far,
 * dimmed by a fader once level play is chosen. Keyboard and D-pad input in onButtonDown moves the
 * selectedButton index and the translucent cursor, and confirming calls the same press methods
 * that the click listeners use.
 */
package de.belrivex.digit.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import de.belrivex.digit.DigIt;
import de.belrivex.digit.component.ParticleEffectActor;
import de.belrivex.digit.domain.Diamond;
import de.belrivex.digit.domain.Item;
import de.belrivex.digit.domain.Sack;

public class MenuScreen extends StagedScreen {

    /**
     * Vertical gap between text entries: entry k sits at y = 400 - k * 120, so Exit (k = 3) is at
     * y = 40.
     */
    private static final int MENU_OFFSET = 120;
    private final OrthographicCamera camera;
    private final SpriteBatch batch;
    /**
     * Brightness multiplier for the item tint in render. It is 1 at full brightness, counts down
     * by one per second while fading is set, and is clamped at 0.
     */
    private float fader;
    private boolean fading;
    private final Label levelGame;
    private final Label ranking;
    private final Label options;
    private final Label exit;
    private final Image rateit;
    private final ImageButton invite;
    private final Image shop;
    private Label lb;
    /**
     * 0 to 3 select the text entries from top to bottom, 4 selects the shop image and 5 the rating
     * image; onButtonDown uses the value both to move the cursor and to choose the action.
     */
    private int selectedButton;
    /**
     * elem holds every item laid out in the constructor; visElem holds only those already revealed
     * by the timed actions in onStart, and only those are updated and drawn in render.
     */
    protected Array<Item> elem = new Array<>();
    protected Array<Item> visElem = new Array<>();
    protected Image fullcar;
    protected Image blue;
    private final Image cursor;
    private final TextureRegion belrivex;

    public MenuScreen(final DigIt game) {
        super(game);
        // Layout coordinates throughout assume this 1600 x 960 space, so x = 800 is the horizontal
        // centre.
        camera = new OrthographicCamera(1600f, 960f);
        camera.setToOrtho(false, 1600f, 960f);
        batch = new SpriteBatch();

        levelGame = new Label(game.getMsg().get("levelgame"), game.menuStyle);
        // Centres the label on x = 800 using its own width; the entries below repeat this at
        // 120-unit steps.
        levelGame.setPosition(800f - levelGame.getWidth() / 2f, 400f);
        levelGame.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                levelPress();
            }
        });

        ranking = new Label(game.getMsg().get("ranking"), game.menuStyle);
        ranking.setPosition(800f - ranking.getWidth() / 2f, 400f - MENU_OFFSET);
        ranking.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                rankingPress();
            }
        });

        options = new Label(game.getMsg().get("options"), game.menuStyle);
        options.setPosition(800f - options.getWidth() / 2f, 400f - ((MENU_OFFSET * 2f)));
        options.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                optionsPress();
            }
        });

        exit = new Label("Exit", game.menuStyle);
        exit.setPosition(800f - exit.getWidth() / 2f, 400f - ((MENU_OFFSET * 3f)));
        exit.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                pressExit();
            }
        });

        // Initial drawable from the asset manager; onStart and the D-pad handler later swap in
        // atlas regions for the normal and highlighted looks.
        TextureRegionDrawable rate = new TextureRegionDrawable(new TextureRegion(game.getManager().get("data/btn_rate.png", Texture.class)));
        rateit = new Image(rate);
        rateit.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                ratePress();
            }
        });
        // Places the image so its right edge is at x = 1550.
        rateit.setPosition(1550f - rateit.getWidth(), 250f);

        invite = new ImageButton(new TextureRegionDrawable(new TextureRegion(game.getManager().get("data/btn_social.png", Texture.class))));
        invite.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.playClick();
                game.getGoogleServices().sendInvites();
            }
        });
        invite.setPosition(50f, 50f);

        TextureRegionDrawable shopButton = new TextureRegionDrawable(new TextureRegion(game.getManager().get("data/btn_shop.png", Texture.class)));
        shop = new Image(shopButton);
        shop.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                pressShop();
            }
        });
        shop.setPosition(50f, 300f);

        // Fixed item positions; their order here sets the order in which onStart reveals them,
        // 0.05 s apart.
        elem.add(new Diamond(game, 100f, 900f));
        elem.add(new Diamond(game, 100f, 800f));
        elem.add(new Diamond(game, 100f, 700f));
        elem.add(new Diamond(game, 100f, 600f));
        elem.add(new Diamond(game, 100f, 500f));

        elem.add(new Diamond(game, 200f, 550f));
        elem.add(new Diamond(game, 250f, 650f));
        elem.add(new Diamond(game, 250f, 750f));
        elem.add(new Diamond(game, 200f, 850f));

        elem.add(new Diamond(game, 450f, 500f));
        elem.add(new Diamond(game, 450f, 600f));
        elem.add(new Diamond(game, 450f, 700f));
        elem.add(new Sack(game, 450, 850));

        elem.add(new Diamond(game, 750f, 650f));

        elem.add(new Diamond(game, 850f, 650f));
        elem.add(new Diamond(game, 850f, 550f));
        elem.add(new Diamond(game, 750f, 500f));
        elem.add(new Diamond(game, 650f, 550f));
        elem.add(new Diamond(game, 650f, 650f));

        elem.add(new Diamond(game, 650f, 750f));

        elem.add(new Diamond(game, 650f, 850f));
        elem.add(new Diamond(game, 750f, 900f));
        elem.add(new Diamond(game, 850f, 850f));

        elem.add(new Diamond(game, 1100f, 500f));
        elem.add(new Diamond(game, 1100f, 600f));
        elem.add(new Diamond(game, 1100f, 700f));
        elem.add(new Sack(game, 1100, 850));

        elem.add(new Diamond(game, 1400f, 900f));
        elem.add(new Diamond(game, 1300f, 800f));
        elem.add(new Diamond(game, 1400f, 800f));
        elem.add(new Diamond(game, 1500f, 800f));
        elem.add(new Diamond(game, 1400f, 700f));
        elem.add(new Diamond(game, 1400f, 600f));
        elem.add(new Diamond(game, 1400f, 500f));
        elem.add(new Diamond(game, 1500f, 550f));

        // Origin at the centre so the half scale and the 30-degree tilt are applied about the
        // image centre.
        fullcar = new Image(game.tr("fullcar"));
        fullcar.setOrigin(fullcar.getWidth() / 2f, fullcar.getHeight() / 2f);
        fullcar.setScale(0.5f);
        fullcar.setPosition(100f, 100f);
        fullcar.rotateBy(30f);

        TextureRegion tr = game.tr("blue");
        tr.flip(true, false);
        blue = new Image(tr);

        blue.setPosition(1100f, 150f);

        cursor = new Image(game.selector);
        cursor.setWidth(500f);
        cursor.setHeight(80f);
        // Half alpha keeps the labels drawn on top of the cursor readable.
        cursor.setColor(1f, 1f, 1f, 0.5f);
        // Clicking the cursor confirms the current selection through the same path as keycode 0.
        cursor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onButtonDown(0);
            }

        });
        belrivex = game.tr("belrivex");
    }

    private void ratePress() {
        game.playClick();
        game.getGoogleServices().showRating();
    }

    private void pressShop() {
        game.playClick();
        game.fadeThenEnd(MenuScreen.this, "shop");
    }

    @Override
    public void resize(final int width, final int height) {
        super.resize(width, height);
        // Guards the viewport update, because the stage may not exist when resize is called.
        if (stage != null) {
            getStage().getViewport().update(width, height);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts on the first entry: the cursor is placed at y = 500, and updateCursor then
        // animates it down to y = 395 over one second.
        selectedButton = 0;
        cursor.setPosition(800f - cursor.getWidth() / 2f, 500f);
        updateCursor();
        // Restores the normal drawables in case the screen was left while the shop or rating image
        // was highlighted.
        shop.setDrawable(new TextureRegionDrawable(game.tr("btn_shop")));
        rateit.setDrawable(new TextureRegionDrawable(game.tr("btn_rate")));
        // Starts the menu music only if it is not already current, so returning from another
        // screen does not restart the track.
        if (game.getMusicManager().getCurrentMusic() != game.menuMusic) {
            game.getMusicManager().play(game.menuMusic, true);
        }
        game.getGoogleServices().hideSmartBanner();

        // The stage is cleared because everything below is re-added on each start; without this,
        // actors and tiles would pile up.
        stage.clear();
        // 7 x 4 tiles of 256 cover 1792 x 1024, which fills the 1600 x 960 area.
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 4; y++) {
                Image dirt = new Image(game.dirt);
                dirt.setPosition(x * 256, y * 256);
                stage.addActor(dirt);
            }
        }
        stage.addActor(fullcar);
        stage.addActor(blue);
        Image bauer = new Image(belrivex);
        bauer.setOrigin(bauer.getWidth() / 2f, bauer.getHeight() / 2f);
        bauer.setScale(0.4f);
        bauer.setRotation(45f);
        // Puts the scaled, rotated logo at the bottom-right corner, partly past the edge.
        bauer.setPosition(stage.getWidth() - bauer.getWidth() + 75f, -25f);
        stage.addActor(bauer);

        // The rate image is added only here, so DPAD_RIGHT checks stage membership before
        // selecting it.
        if (game.getGoogleServices().isInstalledFromGoogle()) {
            stage.addActor(rateit);
        }
        Gdx.input.setInputProcessor(stage);
        if (game.getGoogleServices().checkPlayServices() && !game.getGoogleServices().isOnTv()) {
            stage.addActor(invite);
        }
        // Emptying visElem makes the items reveal again. Item i is scheduled at i * 0.05 s, so the
        // 35 items finish appearing at 1.7 s.
        visElem.clear();
        for (int i = 0; i < elem.size; i++) {
            // Final copy of the index for capture by the anonymous Runnable.
            final int finalI = i;
            stage.addAction(Actions.sequence(Actions.delay(i * 0.05f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    visElem.add(elem.get(finalI));
                    ParticleEffectActor effect = new ParticleEffectActor(game, "splatter");
                    effect.setPosition(elem.get(finalI).getX(), elem.get(finalI).getY());
                    // Diamonds splatter in cyan; any other item, such as the sacks, splatters in
                    // gold.
                    if (elem.get(finalI) instanceof Diamond) {
                        effect.setColor(Color.CYAN);
                    } else {
                        effect.setColor(Color.GOLD);
                    }
                    effect.start();
                    stage.addActor(effect);
                }
            })));
        }
        // Resets the fade from an earlier play selection so the items are drawn at full
        // brightness.
        fading = false;
        fader = 1f;
        // Adding the cursor before the labels draws it underneath them.
        stage.addActor(cursor);
        stage.addActor(levelGame);
        stage.addActor(ranking);
        stage.addActor(options);
        stage.addActor(exit);
        // The shop is shown when purchases are possible, or in a debug build even when they are
        // not.
        if (!game.getGoogleServices().canBuy()) {
            if (DigIt.doDebug) {
                stage.addActor(shop);
            }
        } else {
            stage.addActor(shop);
        }
        // A fresh label is created on every start; setKeyText writes into whichever one is
        // current.
        lb = new Label("", game.blackStyle);
        lb.setPosition(50f, 750f);
        // Calls game.applyRunAfterInit two seconds after the screen starts.
        stage.addAction(Actions.delay(2f, Actions.run(new Runnable() {

            @Override
            public void run() {
                game.applyRunAfterInit();
            }
        })));
    }

    private void updateCursor() {
        // Animates only for the text entries; shop and rating selections park the cursor
        // off-screen instead. For index 2 the target is y = 395 - 240 = 155, 5 units below that
        // label's y of 160.
        if (selectedButton < 4) {
            cursor.addAction(Actions.moveTo(800f - cursor.getWidth() / 2f, 395 - (selectedButton * MENU_OFFSET), 1f, Interpolation.sine));
        }
    }

    private void optionsPress() {
        game.playClick();
        game.getGoogleServices().openOptions();
    }

    private void rankingPress() {
        game.playClick();
        game.getGoogleServices().showGoogleScores();
    }

    private void levelPress() {
        game.playClick();
        game.initPlay();
        game.fadeThenEnd(MenuScreen.this, "select");
        // Restarting the fader at 1 with fading on dims the items to black over one second,
        // alongside the screen fade-out.
        this.fader = 1f;
        fading = true;
    }

    @Override
    public void render(final float delta) {
        // After super.render, the items get their own begin/end pass on the stage's batch.
        super.render(delta);
        stage.getBatch().begin();
        if (fading) {
            // Subtracts the frame time, so the fader reaches 0 after one second of fading.
            fader -= delta;
        }
        if (fader < 0f) {
            fader = 0f;
        }
        // An equal RGB tint dims the items toward black while keeping full alpha; it is set every
        // frame.
        stage.getBatch().setColor(fader, fader, fader, 1f);
        for (int i = 0; i < visElem.size; i++) {
            visElem.get(i).act(delta);
            // Each item acts and draws in the same loop, so items not yet revealed neither move
            // nor appear.
            visElem.get(i).draw((SpriteBatch) stage.getBatch());
        }

        stage.getBatch().end();
    }

    @Override
    public void onButtonDown(int keycode) {
        // Keycode 0 is what the cursor click passes in, so a click and DPAD_CENTER confirm in the
        // same way.
        if ((keycode == 0) || (keycode == Keys.DPAD_CENTER)) {
            // confirm the selected entry
            if (selectedButton == 0) {
                levelPress();
            } else if (selectedButton == 1) {
                rankingPress();
            } else if (selectedButton == 2) {
                optionsPress();
            } else if (selectedButton == 3) {
                pressExit();
            } else if (selectedButton == 4) {
                pressShop();
            } else if (selectedButton == 5) {
                ratePress();
            }
        } else if (keycode == 7) {
            levelPress();
        } else if (keycode == Keys.DPAD_DOWN) {
            // Down from the shop or rating image returns to the first entry. The cursor snaps to y
            // = 395, and the highlight drawable is replaced with the normal one.
            if (selectedButton == 4) {
                selectedButton = 0;
                cursor.setPosition(800f - cursor.getWidth() / 2f, 395f);
                updateCursor();
                shop.setDrawable(new TextureRegionDrawable(game.tr("btn_shop")));
            } else if (selectedButton == 5) {
                selectedButton = 0;
                cursor.setPosition(800f - cursor.getWidth() / 2f, 395f);
                updateCursor();
                rateit.setDrawable(new TextureRegionDrawable(game.tr("btn_rate")));
            } else {
                // Wraps from Exit (3) back to the first entry (0).
                selectedButton++;
                if (selectedButton > 3) {
                    selectedButton = 0;
                }
                updateCursor();
            }

        } else if (keycode == Keys.DPAD_UP) {
            // Up from the shop goes to Exit: the cursor snaps to 395 and then animates down to 35.
            if (selectedButton == 4) {
                selectedButton = 3;
                cursor.setPosition(800f - cursor.getWidth() / 2f, 395f);
                updateCursor();
                shop.setDrawable(new TextureRegionDrawable(game.tr("btn_shop")));
            } else if (selectedButton == 5) {
                selectedButton = 0;
                cursor.setPosition(800f - cursor.getWidth() / 2f, 395f);
                updateCursor();
                rateit.setDrawable(new TextureRegionDrawable(game.tr("btn_rate")));
            } else {
                // Wraps from the first entry (0) around to Exit (3).
                selectedButton--;
                if (selectedButton < 0) {
                    selectedButton = 3;
                }
                updateCursor();
            }
        } else if (keycode == Keys.DPAD_LEFT) {
            if (selectedButton == 5) {
                selectedButton = 0;
                cursor.setPosition(800f - cursor.getWidth() / 2f, 395f);
                updateCursor();
                rateit.setDrawable(new TextureRegionDrawable(game.tr("btn_rate")));
            } else {
                // Left from any text entry, or from the shop itself, selects the shop. The running
                // move is cleared so the cursor stays parked off-screen at y = -300, and the shop
                // shows its highlighted drawable.
                selectedButton = 4;
                cursor.clearActions();
                cursor.setPosition(0f, -300f);
                shop.setDrawable(new TextureRegionDrawable(game.tr("btn_shoph")));

            }
        } else if (keycode == Keys.DPAD_RIGHT) {
            // Right selects the rating image only from a text entry, and only when onStart added
            // that image to the stage.
            if ((selectedButton < 4) && (stage.getActors().contains(rateit, true))) {
                selectedButton = 5;
                cursor.clearActions();
                cursor.setPosition(0f, -300f);
                rateit.setDrawable(new TextureRegionDrawable(game.tr("btn_rateh")));

            } else if (selectedButton == 4) {
                selectedButton = 0;
                cursor.setPosition(800f - cursor.getWidth() / 2f, 395f);
                updateCursor();
                shop.setDrawable(new TextureRegionDrawable(game.tr("btn_shop")));
            }
        } else {

            // Raw keycode 6 is routed to game.onBackPressed, and any other key goes to the
            // superclass.
            if (keycode == 6) {
                game.onBackPressed();

            } else {
                super.onButtonDown(keycode);
            }
        }
    }

    private void pressExit() {
        game.playClick();
        game.getGoogleServices().terminate();
    }

    /**
     * Only works after onStart has created lb.
     */
    public void setKeyText(String text) {
        lb.setText(text);
    }

}

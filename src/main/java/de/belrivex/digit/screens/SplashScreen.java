/*
 * Shows a white full-stage splash, loads the logo textures inside its action sequence, animates
 * the logo and draws a loading bar while the game's manager reports progress. The constructor
 * queues on the stage root a fade-in, the texture loading with game.initEarly and initLogo, a
 * five-second hold and a fade-out. Once initWhenReady is set, render polls the manager each frame
 * and calls initialize when loading is done and that sequence has ended. initialize hands over to
 * the menu, and onEnd disposes the textures this screen created.
 */
package de.belrivex.digit.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sizeTo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import de.belrivex.digit.DigIt;

/**
 * First screen shown: fades in, loads logo textures, animates the logo and hands over to the menu
 * once the asset manager reports it has finished loading and the logo has had its five seconds.
 */
public class SplashScreen extends StagedScreen {
	
	/**
	 * Seconds summed over render calls; the loading bar is drawn only once this passes 1.
	 */
	private float waiter;
	
	private final Texture spl;
	
	private Texture triplay_green2;
	public Texture triplay_greenm;
	private Texture triplay_green;
	private Texture triplay;
	private Texture triplay_violet;
	private Texture triplay_blue;
	private Texture triplay_e1;
	private Texture triplay_e2;
	private Texture triplay_e3;
	private Texture progfill;
	private Texture proghole;
	
	/**
	 * Set by both run steps, so polling starts only after the textures are loaded and initEarly
	 * has run; initialize clears it so the hand-over happens just once.
	 */
	private boolean initWhenReady = false;

	public SplashScreen(final DigIt game) {
		super(game);
		
		spl = new Texture(Gdx.files.internal("data/white.png"));
		
		Image splash = new Image(spl);
		splash.setBounds(0, 0, stage.getWidth(), stage.getHeight());
		

		// Added to the stage root, so root.hasActions() stays true until the whole sequence, about
		// 5.5 seconds, has run.
		stage.addAction(
				sequence(
						fadeIn(0.25f),
						run( new Runnable() {
							
							@Override
							public void run() {
								// Loaded only after the 0.25-second fade-in, which is why render
								// checks proghole for null before drawing.
								triplay = new Texture("data/triplay.png");
								triplay_blue = new Texture("data/triplay_blue.png");
								triplay_green = new Texture("data/triplay_green.png");
								triplay_greenm = new Texture("data/triplay_greenm.png");
								triplay_green2 = new Texture("data/triplay_green2.png");
								triplay_violet = new Texture("data/triplay_violet.png");
								triplay_e1 = new Texture("data/triplay_e1.png");
								triplay_e2 = new Texture("data/triplay_e2.png");
								triplay_e3 = new Texture("data/triplay_e3.png");
								proghole = new Texture("data/progressbar_hole.png");
								progfill = new Texture("data/progressbar_orange.png");
								
								game.initEarly();
								initLogo();
								initWhenReady = true;
							}
						}),
						delay(5f),
						fadeOut(0.25f),
						run(new Runnable() {
							
							@Override
							public void run() {
								initWhenReady = true;
							}
						})));
		stage.addActor(splash);
		
		Gdx.input.setInputProcessor(stage);
	}
	
	public void initLogo(){
		float offsetY = 0;
		// Only a stage taller than wide shifts the logo, up by 500 and left by 200.
		if (stage.getWidth() < stage.getHeight()) offsetY = 500;
		float offsetX = 0;
		if (stage.getWidth() < stage.getHeight()) offsetX = -200;
		
		
		Image greenbar = new Image(triplay_green);
		// 800 - 342 puts the bar at x 458 when there is no offset.
		greenbar.setPosition(offsetX + 800 - 342, offsetY + 0 + 280);
		
		Image green2 = new Image(triplay_greenm);
		green2.setPosition(offsetX + 800 - 342, offsetY + 0 + greenbar.getHeight() + 280);
		// Starts with zero height on top of the green bar and grows to 150 by 290 in half a
		// second, while green3 rises 290 over the same time, so the cap rides the top of the
		// growing column.
		green2.setHeight(0);
		
		Image green3 = new Image(triplay_green2);
		green3.setPosition(offsetX + 800 - 342, offsetY + 0 + greenbar.getHeight() + 280);
		green2.addAction(sizeTo(150, 290, 0.5f, Interpolation.sineIn));
		green3.addAction(moveBy(0, 290, 0.5f, Interpolation.sineIn));
		
		Image violet = new Image(triplay_violet);
		violet.setOrigin(75f, 75f);
		violet.setPosition(greenbar.getX(), offsetY + 630 - 61);
		// Pre-rotated -90 about (75, 75), then turned +60 with an elastic overshoot, so it settles
		// at -30 after appearing at 0.45 seconds.
		violet.rotateBy(-90);
		violet.setColor(1, 1, 1, 0);
		violet.addAction(delay(0.45f, parallel(fadeIn(0.3f),rotateBy(60, 1.25f, Interpolation.elasticOut))));
		
		
		// BLUE
		Image blue = new Image(triplay_blue); 
		// Pivot near the right edge; it turns from -30 to +30 starting at 0.65 seconds, after the
		// violet piece.
		blue.setOrigin(blue.getWidth() - 75f, 75f);
		blue.setPosition(greenbar.getX() - 37, offsetY + 487 - 61);
		blue.rotateBy(-30);
		blue.setColor(1, 1, 1, 0);
		blue.addAction(delay(0.65f, parallel(fadeIn(0.3f), rotateBy(60, 1.25f, Interpolation.elasticOut))));
		
		// PLAIN
		Image plain = new Image(triplay);
				
		// Without an offset the word slides 400 to the right from greenbar.x + 75; with one it
		// starts at x 50 and drops by 400.
		if (offsetY > 0){
			plain.setPosition(50, offsetY + 466 - 61);
			plain.setColor(1, 1, 1, 0);
			plain.addAction(delay(0.5f, parallel(fadeIn(0.25f),  moveBy(0, -400, 1.5f, Interpolation.elasticOut))));
		}else{
			plain.setPosition(greenbar.getX() + 75, 466 - 61);
			plain.setColor(1, 1, 1, 0);
			plain.addAction(delay(0.5f, parallel(fadeIn(0.25f),  moveBy(400, 0, 1.5f, Interpolation.elasticOut))));
			
		}
		
		Image e1 = new Image(triplay_e1);
		e1.setPosition(greenbar.getX(), offsetY + 574 - 61);
		e1.setColor(1, 1, 1, 0);
		// The three accents fade in one after another at 0.5, 0.75 and 1 second.
		e1.addAction(delay(0.5f, fadeIn(0.5f)));
		
		Image e2 = new Image(triplay_e2);
		e2.setPosition(greenbar.getX()+174, offsetY + 486 - 61);
		e2.setColor(1, 1, 1, 0);
		e2.addAction(delay(0.75f, fadeIn(0.5f)));
		
		Image e3 = new Image(triplay_e3);
		e3.setPosition(greenbar.getX(), offsetY + 281 - 1);
		e3.setColor(1, 1, 1, 0);
		e3.addAction(delay(1f, fadeIn(0.5f)));

		
		// Add order is draw order, so plain lies behind the coloured pieces and e3 is drawn on
		// top.
		stage.addActor(plain);
		stage.addActor(blue);
		stage.addActor(violet);
		stage.addActor(greenbar);
		stage.addActor(green2);
		stage.addActor(green3);
		stage.addActor(e1);
		stage.addActor(e2);
		stage.addActor(e3);
		
	}

	private void initialize(){
		initWhenReady = false;
		game.initialize();
		game.fadeThenEnd(this, "menu");
	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
		
		this.waiter += delta;
		
		// The fill is clipped to progress × 1106 units: at 40 percent, 442 units are drawn,
		// starting 2 units inside the hole at x 249.
		if (this.game.getManager() != null && this.waiter > 1){
			if (this.proghole != null){
				this.stage.getBatch().begin();
				this.stage.getBatch().draw(this.proghole, stage.getWidth()/2f - 553f, 10f);
				this.stage.getBatch().draw(this.progfill, stage.getWidth()/2f - 553f + 2f, 11f,0,0, (int)(this.game.getManager().getProgress() * (553f*2f)),14);
				this.stage.getBatch().end();
			}
		}
		
		// The menu follows once every asset is loaded and the splash's actions, with their five
		// seconds and the fade-out, have run.
		if (initWhenReady){
			if (game.getManager().update() && !stage.getRoot().hasActions()){
				initialize();
			}
		}
	}

	@Override
	public void onEnd() {
		super.onEnd();
		// Disposes all twelve textures, the white splash one included; nothing on this screen can
		// draw them afterwards.
		for (Texture t : new Texture[] {spl, triplay, triplay_blue, triplay_green, triplay_greenm, triplay_green2,
				triplay_violet, triplay_e1, triplay_e2, triplay_e3, proghole, progfill})
			t.dispose();
	}
}

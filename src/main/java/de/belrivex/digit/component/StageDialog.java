/*
 * An in-game modal panel built as a scene2d Container around a Group. show adds a dimming
 * full-stage fader and then the dialog to the stage. It slides the dialog down to the centre,
 * registers it for back presses and sends input to the stage alone. hide reverses this: the fader
 * fades out, the dialog slides off the bottom, onClose runs and the screen's input multiplexer is
 * restored. A click on the dialog or a back press hides it. An optional caption is drawn by hand
 * on top of the content.
 */
package de.belrivex.digit.component;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import de.belrivex.digit.DigIt;
import de.belrivex.digit.screens.BackListener;
import de.belrivex.digit.screens.StagedScreen;

public class StageDialog extends Container<Group> implements BackListener {

	protected final DigIt game;
	protected final StagedScreen context;

	/**
	 * Runs at the start of hide, before the exit animations finish.
	 */
	private Runnable onClose;

	/**
	 * The fader is touchable and sits under the dialog, so it catches touches meant for actors
	 * behind it.
	 */
	private final Image fader;

	public StageDialog(DigIt game, StagedScreen context, String caption){
		super(new Group());
		this.game = game;
		this.context = context;

		setBackground(new TextureRegionDrawable(new TextureRegion(game.panel)));

		fader = new Image(game.getManager().get("data/black.png", Texture.class));
		// Sized to the stage once, at construction.
		fader.setWidth(context.getStage().getWidth());
		fader.setHeight(context.getStage().getHeight());
		fader.setTouchable(Touchable.enabled);
		final Color c = fader.getColor();
		c.a = 0.75f;
		fader.setColor(c);

		// The caption stays null when the text is null or empty; draw and sizeChanged skip it
		// then. It is never added as a child, so draw renders it directly.
		if(caption != null && !"".equals(caption)) {
			final Label.LabelStyle labelStyle = new Label.LabelStyle(this.game.font, Color.BLACK);
			this.caption = new Label(caption, labelStyle);
			this.caption.setAlignment(Align.center);
		}

		addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onBackPressed(); //hide dialog when clicked
			}
		});

	}


	@Override
	public void sizeChanged() {
		super.sizeChanged();
		if(caption != null)
			caption.setWidth(getWidth());
	}

	public void show(){
		// Starting 5 units above the top edge means the dialog enters out of view.
		setY(context.getStage().getHeight() + 5); //start above the visible area
		// A hide before this one faded the fader out and made the dialog untouchable.
		fader.getColor().a = 0.75f;
		setTouchable(Touchable.childrenOnly);
		// The fader is added first, so it lies beneath the dialog in drawing and hit order.
		context.getStage().addActor(fader);
		context.getStage().addActor(this);
		// Slides to the vertical centre in half a second; x is kept. Example: for a stage height
		// of 480 and a dialog height of 200, y ends at 140.
		addAction(moveTo(getX(), getStage().getHeight()/2 - getHeight()/2, .5f, Interpolation.swingOut));
		context.registerBackListener(this);
		// While the dialog is open, input goes only to the stage and not to the screen's other
		// processors.
		Gdx.input.setInputProcessor(context.getStage());
	}

	public void hide(){
		context.unregisterBackListener(this);
		// A second tap while it slides out would hide it again.
		setTouchable(Touchable.disabled);
		// Each animation removes its actor from the stage when it ends. The fader fades over 0.5
		// s; the dialog slides below the bottom edge, to y = -height - 50, over 0.3 s.
		fader.addAction(sequence(fadeOut(.5f), run(new Runnable() {
			@Override
			public void run() {
				fader.remove();
			}
		})));
		addAction(sequence(moveTo(getX(), -getHeight() - 50, .3f, Interpolation.swingIn), run(new Runnable() {
			@Override
			public void run() {
				remove();
			}
		})));
		if(onClose != null){
			onClose.run();
		}
		// Input is handed back at once, while both animations are still running.
		Gdx.input.setInputProcessor(context.getMultiplexer());
	}

	@Override
	public boolean onBackPressed() {
		hide();
		// Returning true reports the back press as consumed.
		return true;
	}

	@Override
	public void draw(Batch batch, float parentAlpha){
		super.draw(batch, parentAlpha);
		if(caption != null){
			// The caption is placed every frame: 100 below the dialog's top edge and 10 left of
			// its x. Example: for y 140 and height 200, the caption's y is 240.
			caption.setY(getY() + getHeight() - 100);
			caption.setX(getX() - 10);
			caption.setWidth(getWidth());
			caption.draw(batch, parentAlpha);
		}
	}

	public void setOnClose(Runnable onClose) {
		this.onClose = onClose;
	}

	public Runnable getOnClose() {
		return onClose;
	}

	@Override
	public void addActor(Actor actor){
		getActor().addActor(actor);
	}

	/**
	 * Scales width by imageWidth/screenWidth. Example: 300 × (200 / 800) gives 75.
	 */
	public float calcHeightFromWidth(float width, float screenWidth, float imageWidth){
		return width * (imageWidth/screenWidth);
	}

	protected Label caption;

}

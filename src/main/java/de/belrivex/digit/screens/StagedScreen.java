package de.belrivex.digit.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import de.belrivex.digit.DigIt;

import java.util.LinkedList;
import java.util.List;

/**
 * Base screen that owns a stage laid out in a fixed 1600x960 space, so x 800 is always the
 * horizontal centre.
 */
public abstract class StagedScreen extends ScreenAdapter {
	
	protected final DigIt game;
	
	
	protected List<BackListener> backListeners = new LinkedList<BackListener>();
	
	protected Color backgroundColor = new Color(0f,0f,0f,1f);
	
	/**
	 * StretchViewport scales the 1600x960 space to the window without keeping its aspect ratio.
	 */
	protected Stage stage = new Stage(new StretchViewport(1600,960));


	public Stage getStage() {
		return stage;
	}


	public StagedScreen(DigIt game) {
		this.game = game;
	}

	@Override
	public void render(float delta) {
		super.render(delta);

		
		// Clears the frame before the stage draws, so nothing from the previous frame remains.
		Gdx.gl.glClearColor(backgroundColor.r,backgroundColor.g, backgroundColor.b, backgroundColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		getStage().act(delta);
		getStage().draw();
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		if (getStage() != null)
			getStage().getViewport().update(width, height);
	}

	/**
	 * Passes a Back button press to the registered back listeners.
	 * Returns true as soon as one of them handles it, false otherwise.
	 * 
	 * */
	public boolean onBackPressed() {
		// Iterates over a copy so a listener may register or unregister listeners from inside its
		// own callback. Listeners are asked in registration order.
		for (BackListener l : new LinkedList<BackListener>(backListeners)) {
			if (l.onBackPressed()) return true;
		}
		return false;
	}

	public void registerBackListener(BackListener l) {
		this.backListeners.add(l);
	}

	public void unregisterBackListener(BackListener l) {
		this.backListeners.remove(l);
	}

	/**
	 * Overridable method, called when the user presses a key.
	 * 
	 * @param keycode
	 *            The keycode.
	 */
	public void onButtonDown(int keycode) {
		
	}

	/**
	 * Overridable method, called when the user releases a key.
	 * 
	 * @see #onButtonDown(int)
	 * 
	 * @param keycode
	 *            The keycode.
	 */
	public void onButtonUp(int keycode) {

	}

	/**
	 * Overridable method, called when this {@link StagedScreen} shall set up the UI it displays.
	 */
	public void onStart() {

	}


	/**
	 * Overridable method, called when this {@link StagedScreen} is about to be closed.
	 */
	public void onEnd() {
		
	}

	/**
	 * The stage itself serves as the input processor.
	 */
	public InputProcessor getMultiplexer() {
		return stage;
	}

}

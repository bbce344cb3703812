/*
 * Plays one background track at a time through libGDX Music, loading it fresh from an internal
 * file on each play and disposing the track it replaces. The volume and enabled fields are shared
 * state: setVolume derives enabled from the volume, and play does nothing while it is false. The
 * current track is looped by default, and its completion events go to the optional listener unless
 * a play overload installs its own.
 */
package de.belrivex.digit.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Music.OnCompletionListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

public class MusicManager implements Disposable, OnCompletionListener {

	/**
	 * Set before loading, so it still names the requested track when loading fails.
	 */
	private InternalMusic currentMusic;
	private Music musicBeingPlayed;
	private float volume = 1f;
	private boolean enabled = true;

	/**
	 * Errors while loading or starting are swallowed; if newMusic itself fails, musicBeingPlayed
	 * stays null from stop(), so the overloads skip their extra step.
	 */
	public void play(InternalMusic define) {
		if (!enabled)
			return;
		// Disposes the previous Music before its reference is overwritten.
		stop();
		currentMusic = define;

		FileHandle file = Gdx.files.internal(define.getFilename());
		try {
			musicBeingPlayed = Gdx.audio.newMusic(file);
			musicBeingPlayed.setVolume(volume);
			musicBeingPlayed.setLooping(true);
			musicBeingPlayed.play();
			musicBeingPlayed.setOnCompletionListener(this);
		} catch (Throwable e) {
		}
	}

	/**
	 * play has already set looping to true; this call then replaces that with the caller's choice.
	 */
	public void play(InternalMusic define, boolean shouldLoop) {
		play(define);
		if (musicBeingPlayed != null)
			musicBeingPlayed.setLooping(shouldLoop);
	}

	public InternalMusic getCurrentMusic() {
		return currentMusic;
	}

	/**
	 * Replaces the manager's own completion hook, so a listener set through setListener is not
	 * told when this track ends.
	 */
	public void play(InternalMusic define, OnCompletionListener finish) {
		play(define);
		if (musicBeingPlayed != null)
			musicBeingPlayed.setOnCompletionListener(finish);
	}

	public void stop() {
		if (musicBeingPlayed != null) {
			musicBeingPlayed.stop();
			musicBeingPlayed.dispose();
			musicBeingPlayed = null;
		}
	}

	public void pause() {
		if (musicBeingPlayed != null)
			musicBeingPlayed.pause();
	}

	public void resume() {
		if (musicBeingPlayed != null)
			musicBeingPlayed.play();
	}

	public void dispose() {
		stop();
	}

	/**
	 * Example: 0 sets enabled to false and pauses the track; a later 0.5 enables it and resumes.
	 * Raising the volume only resumes an existing track, it never starts one that play skipped.
	 */
	public void setVolume(float volume) {
		if ((volume < 0.0F) || (volume > 1.0F))
			throw new IllegalArgumentException("The volume must be inside the range: [0,1]");
		this.volume = volume;
		if (musicBeingPlayed != null)
			musicBeingPlayed.setVolume(volume);
		enabled = (this.volume > 0.0F);
		if ((!enabled) & (musicBeingPlayed != null))
			pause();
		else if ((enabled) & (musicBeingPlayed != null))
			resume();
	}

	public float getVolume() {
		return volume;
	}

	/**
	 * Forwards to the optional listener.
	 */
	@Override
	public void onCompletion(Music music) {
		if(listener != null)
			listener.onCompletion(music);
	}

	protected OnCompletionListener listener;

	public OnCompletionListener getListener() {
		return listener;
	}

	public void setListener(OnCompletionListener listener) {
		this.listener = listener;
	}
}

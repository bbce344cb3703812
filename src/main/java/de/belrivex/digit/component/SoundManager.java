package de.belrivex.digit.component;

import com.badlogic.gdx.audio.Sound;

/**
 * Plays the sound effects at one volume. Volume 0 doubles as "disabled": play() then does nothing.
 */
public class SoundManager {

	private float volume = 1f;

	public void play(Sound sound) {
		if (volume > 0f)
			sound.play(volume);
	}

	public void setVolume(float volume) {
		if ((volume < 0.0F) || (volume > 1.0F))
			throw new IllegalArgumentException("The volume must be inside the range: [0,1]");
		this.volume = volume;
	}

	public float getVolume() {
		return volume;
	}
}

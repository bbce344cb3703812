/*
 * Checks MusicManager and SoundManager without a device. A volume of 0 keeps music from starting
 * and effects from playing, a volume above 1 or below 0 throws IllegalArgumentException, and an
 * effect plays at the volume last set.
 */
package de.belrivex.digit.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.audio.Sound;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Volume 0 silences music and effects; other volumes outside 0 to 1 are refused. */
public class ManagersTest {

	@Test
	public void atVolumeZeroMusicDoesNotStartAndVolumesOutsideTheRangeAreRefused() {
		MusicManager music = new MusicManager();
		music.setVolume(0f);
		music.play(new InternalMusic("sfx/A Journey Awaits.ogg"), true);
		assertNull(music.getCurrentMusic());
		try {
			music.setVolume(1.5f);
			// This line is reached only when setVolume did not throw; the catch below takes only
			// IllegalArgumentException, so this AssertionError fails the test.
			throw new AssertionError("1.5 accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			new SoundManager().setVolume(-0.1f);
			throw new AssertionError("-0.1 accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void effectsPlayAtTheirVolumeAndNotAtZero() {
		final List<Float> played = new ArrayList<Float>();
		// A dynamic proxy acts as the Sound: it records the first argument of each play call,
		// which is the volume, and answers 0 for methods returning long and null otherwise.
		Sound sound = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class},
				(proxy, m, args) -> {
					if (m.getName().equals("play"))
						played.add((Float) args[0]);
					return m.getReturnType() == long.class ? 0L : null;
				});
		SoundManager sounds = new SoundManager();
		sounds.setVolume(0.5f);
		sounds.play(sound);
		sounds.setVolume(0f);
		sounds.play(sound);
		assertEquals(1, played.size());
		assertEquals(0.5f, played.get(0), 0f);
	}
}

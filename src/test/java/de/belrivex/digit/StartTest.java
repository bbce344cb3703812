/*
 * Starts the app on a Robolectric device and follows it from launch to the main menu. The launcher
 * must make the window fullscreen and show the splash first, then the menu replaces it once every
 * asset has loaded and the menu music is playing. A second run finishes loading early and checks
 * that the splash still holds the menu back until it has run its own time.
 */
package de.belrivex.digit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.belrivex.digit.screens.MenuScreen;
import de.belrivex.digit.screens.SplashScreen;
import devicestub.Device;

/** Job 1, and the README's start command: the launcher, the splash, then the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theSplashLoadsEveryAssetAndTheMenuFollowsWithItsMusic() throws Exception {
		Device d = Device.start();
		// FLAG_FULLSCREEN is a single bit, so a nonzero result of the mask means the launcher set
		// it on the window.
		assertNotEquals(0, d.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue(d.game().getScreen() instanceof SplashScreen);

		d.until(() -> d.game().getScreen() instanceof MenuScreen, 120);
		// A progress of exactly 1 means the asset manager has nothing left queued.
		assertEquals(1f, d.game().getManager().getProgress(), 0f);
		assertSame(d.game().menuMusic, d.game().getMusicManager().getCurrentMusic());

		d.seconds(2);
		StringBuilder shown = new StringBuilder("Shown: " + d.game().getScreen().getClass().getSimpleName());
		for (Actor a : ((MenuScreen) d.game().getScreen()).getStage().getActors()) {
			if (a instanceof Label)
				shown.append("\n  label '").append(((Label) a).getText()).append("' at ").append(a.getX()).append(", ").append(a.getY());
		}
		System.out.println(shown);
		// The builder is also the failure message, so a miss lists every label that was on the
		// stage with its position.
		assertTrue(shown.toString(), shown.toString().contains("'Level Game'") && shown.toString().contains("'Exit'"));
		d.finish();
	}

	@Test
	public void theMenuWaitsForTheSplashsFiveSecondsAndFadeOutEvenWhenLoadingEndsEarly() throws Exception {
		Device d = Device.start();
		d.seconds(0.5f);
		d.game().getManager().finishLoading();
		// With loading already done, the clock stands at 0.5 + 4.9 = 5.4 seconds and the splash is
		// still up; the menu must then arrive within two more seconds.
		d.seconds(4.9f);
		assertTrue(d.game().getScreen() instanceof SplashScreen);
		d.until(() -> d.game().getScreen() instanceof MenuScreen, 2);
		d.finish();
	}
}

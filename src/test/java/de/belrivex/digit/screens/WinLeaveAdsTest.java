/*
 * Plays level 1 to its end or leaves it, then checks the results through Robolectric: saved
 * preferences, log lines, the banner's visibility and the confirmation dialog. A win saves the
 * highest level and the highscore, shows the banner, and Proceed opens level select at the next
 * level. Back asks first, and only OK leaves. Every second leave logs an interstitial, and with
 * the leanback feature set, as on a TV, no ad appears.
 */
package de.belrivex.digit.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import de.belrivex.digit.R;
import de.belrivex.digit.dialogs.ConfirmationDialog;

/** Jobs 12 to 14: winning and leaving a level, and the ads around it. */
public class WinLeaveAdsTest extends LevelTest {

	/**
	 * Counts the lines logged under the tag whose message contains the text; ShadowLog keeps every
	 * line logged during the test.
	 */
	private int logged(String tag, String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.contains(text))
				n++;
		return n;
	}

	private int bannerVisibility() {
		// The banner is searched among the children of the activity's root layout, the first child
		// of the content view, and the helper fails if no AdView is there.
		ViewGroup root = (ViewGroup) d.activity.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) root.getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof AdView)
				return layout.getChildAt(i).getVisibility();
		throw new AssertionError("no banner");
	}

	private void leave() throws Exception {
		d.key(KeyEvent.KEYCODE_BACK);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ConfirmationDialog);
		assertTrue(dialog.isShowing());
		// okbutton confirms leaving; the dialog's other button, R.id.button, closes it and play
		// goes on, as the next test shows.
		dialog.findViewById(R.id.okbutton).performClick();
		waitFor(MenuScreen.class);
	}

	@Test
	public void theLastDiamondWinsTheLevelSavesTheResultsAndProceedOpensTheNextLevel() throws Exception {
		startLevel();
		assertEquals(View.GONE, bannerVisibility());
		// eight diamonds in a quick run: 8 * 50 + 100
		drive(300, 200, 8.5f);
		assertFalse(s.running);
		assertNotNull(label("Score:"));
		assertNotNull(label("500"));
		assertNotNull(label("New Highscore !!"));
		SharedPreferences prefs = d.activity.getSharedPreferences("example.digit", Context.MODE_PRIVATE);
		assertEquals(1, prefs.getInt("highest", 0));
		assertEquals(500, prefs.getInt("highscore", 0));
		assertEquals(1, logged("Games", "unlocked placeholder_achievement_starter"));
		assertEquals(1, logged("Games", "score 500 on placeholder_leaderboard_best_diggers"));
		assertEquals(1, logged("FirebaseAnalytics", "post_score"));
		// The banner, hidden while the level ran, is shown on the result screen.
		assertEquals(View.VISIBLE, bannerVisibility());

		tap("Proceed");
		waitFor(LevelSelectScreen.class);
		assertEquals(2, game().getCurrentLevel());
		assertNotNull(label("Level 2"));
	}

	@Test
	public void backDuringPlayAsksAndOkReturnsToTheMenuWhileTheOtherButtonPlaysOn() throws Exception {
		startLevel();
		d.key(KeyEvent.KEYCODE_BACK);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(d.activity.getString(R.string.reallyExitHeader), ((TextView) dialog.findViewById(R.id.caption)).getText().toString());
		assertEquals(d.activity.getString(R.string.reallyExitBody), ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		dialog.findViewById(R.id.button).performClick();
		// One second after the other button is pressed, the level still runs and is still the
		// current screen.
		d.seconds(1);
		assertTrue(s.running);
		assertTrue(game().getScreen() instanceof LevelScreen);

		leave();
		assertEquals(View.GONE, bannerVisibility());
	}

	@Test
	public void everySecondLeaveShowsAnInterstitialAndPlayGoesOn() throws Exception {
		startLevel();
		leave();
		// The first leave shows no interstitial and the second shows one, so the count goes from 0
		// to 1.
		assertEquals(0, logged("Ads", "interstitial shown"));
		play();
		leave();
		assertEquals(1, logged("Ads", "interstitial shown"));
		tap("Level Game");
		waitFor(LevelSelectScreen.class);
	}

	@Test
	public void onATvThereAreNoAds() throws Exception {
		startToMenu();
		// FEATURE_LEANBACK marks the device as a TV, so two leaves log no interstitial, and even
		// an explicit showSmartBanner leaves the banner gone.
		shadowOf(d.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
		for (int i = 0; i < 2; i++) {
			play();
			leave();
		}
		assertEquals(0, logged("Ads", "interstitial shown"));
		d.activity.showSmartBanner();
		d.frames(1);
		assertEquals(View.GONE, bannerVisibility());
	}
}

/*
 * Drives the main menu as a player would, by label taps, screen touches and keys, and checks the
 * dialogs, started intents and finishing state that result. Device settings such as the installer
 * package or a TV feature are changed after Device.start but before toMenu, so that the menu is
 * built with them. Tests that restart call d.finish first, which checks that settings survive into
 * the next start.
 */
package de.belrivex.digit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import de.belrivex.digit.dialogs.OptionsDialog;
import de.belrivex.digit.screens.MenuScreen;
import de.belrivex.digit.screens.ShopScreen;
import devicestub.Device;

/** Jobs 2 to 7: the main menu, options, ranking, invite, rate, exit and back. */
public class MenuTest extends DeviceTest {

	/**
	 * Only direct children of the stage root are counted; buttons nested in groups are missed.
	 */
	private int count(Class<?> type) {
		int n = 0;
		for (Actor a : stage().getActors())
			if (type.isInstance(a))
				n++;
		return n;
	}

	@Test
	public void theMenuShowsItsLabelsTheShopAndInviteButNoRateWhenNotFromPlay() throws Exception {
		startToMenu();
		for (String l : new String[] {"Level Game", "Ranking", "Options", "Exit"})
			assertNotNull(l, label(l));
		// the store gave prices: the shop shows; Play services are there: the invite button shows
		assertTrue(d.activity.canBuy());
		// The one ImageButton is the invite button, which the TV test expects to be absent.
		assertEquals(1, count(ImageButton.class));
		assertTrue(shows("data/btn_shop.png"));
		assertFalse(shows("data/btn_rate.png"));
	}

	@Test
	public void theRateImageShowsWhenInstalledFromPlayAndOpensTheStorePage() throws Exception {
		d = Device.start();
		// Set before toMenu, so the menu screen, built while toMenu waits, sees the Play Store as
		// installer.
		d.activity.getPackageManager().setInstallerPackageName(d.activity.getPackageName(), "com.android.vending");
		toMenu();
		assertTrue(shows("data/btn_rate.png"));
		// A screen touch where the rate image is expected; the started view intent proves it was
		// hit.
		d.touch(1450, 350);
		Intent rate = shadowOf(d.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=de.belrivex.digit", rate.getDataString());
		// right selects the rate image, confirm opens the page again
		d.key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(rate.getDataString(), shadowOf(d.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void onATvThereIsNoInviteButton() throws Exception {
		d = Device.start();
		// The leanback feature marks the device as a TV; it is set before the menu is built.
		shadowOf(d.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
		toMenu();
		assertEquals(0, count(ImageButton.class));
	}

	@Test
	public void theSelectorMovesWithTheKeysAndConfirmPicks() throws Exception {
		startToMenu();
		// down, down: Options; confirm opens the options dialog
		d.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(ShadowDialog.getLatestDialog() instanceof OptionsDialog);
		ShadowDialog.getLatestDialog().dismiss();
		// up wraps from Options over Ranking and Level Game to Exit; confirm ends the activity
		d.key(KeyEvent.KEYCODE_DPAD_UP).key(KeyEvent.KEYCODE_DPAD_UP).key(KeyEvent.KEYCODE_DPAD_UP);
		d.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void optionsApplyAndKeepTheVolumesForTheNextStart() throws Exception {
		startToMenu();
		tap("Options");
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar music = dialog.findViewById(R.id.seekBar1);
		SeekBar sfx = dialog.findViewById(R.id.seekBar2);
		// The defaults are 80 for music and 100 for effects. Progress maps to volume over 100, so
		// 30 becomes 0.3 and 0 becomes 0, which SoundManager treats as silent.
		assertEquals(80, music.getProgress());
		assertEquals(100, sfx.getProgress());
		music.setProgress(30);
		sfx.setProgress(0);
		assertEquals(0.3f, game().getMusicManager().getVolume(), 0.001f);
		assertEquals(0f, game().getSoundManager().getVolume(), 0f);
		// The second start reads the volumes back, proving they were stored rather than only
		// applied.
		d.finish();

		startToMenu();
		assertEquals(0.3f, game().getMusicManager().getVolume(), 0.001f);
		assertEquals(0f, game().getSoundManager().getVolume(), 0f);
	}

	@Test
	public void rankingSignsInFirstThenOpensTheLeaderboard() throws Exception {
		startToMenu();
		// With the client disconnected, the tap must sign in before it can open the leaderboard;
		// isSignedIn proves that happened within the tap.
		d.activity.mGoogleApiClient.disconnect();
		tap("Ranking");
		assertTrue(d.activity.isSignedIn());
		ShadowActivity.IntentForResult board = shadowOf(d.activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", board.intent.getAction());
		assertEquals("placeholder_leaderboard_best_diggers", board.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
	}

	@Test
	public void inviteSignsInFirstThenOpensTheInvitationWithTheGamesTexts() throws Exception {
		startToMenu();
		d.activity.mGoogleApiClient.disconnect();
		// A touch near the top-left corner, where the invite button lies.
		d.touch(150, 150);
		assertTrue(d.activity.isSignedIn());
		Intent invite = shadowOf(d.activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.getAction());
		// All three invitation texts come from the app's string resources.
		assertEquals(d.activity.getString(R.string.invitation_title), invite.getCharSequenceExtra("com.google.android.gms.appinvite.TITLE").toString());
		assertEquals(d.activity.getString(R.string.invitation_message), invite.getCharSequenceExtra("com.google.android.gms.appinvite.MESSAGE").toString());
		assertEquals(d.activity.getString(R.string.invitation_cta), invite.getCharSequenceExtra("com.google.android.gms.appinvite.CALL_TO_ACTION").toString());
	}

	@Test
	public void exitEndsTheActivityAndBackOnTheMenuLeavesTheApp() throws Exception {
		startToMenu();
		tap("Exit");
		assertTrue(d.activity.isFinishing());
		d.finish();

		startToMenu();
		// Back on the menu itself finishes the activity, unlike back on other screens.
		d.key(KeyEvent.KEYCODE_BACK);
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void backOnAnotherScreenReturnsToTheMenu() throws Exception {
		startToMenu();
		// Left moves the selector from the menu entries to the shop, and confirm opens it.
		d.key(KeyEvent.KEYCODE_DPAD_LEFT).key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(ShopScreen.class);
		d.key(KeyEvent.KEYCODE_BACK);
		waitFor(MenuScreen.class);
		assertFalse(d.activity.isFinishing());
	}
}

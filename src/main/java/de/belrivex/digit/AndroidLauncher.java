/*
 * Hosts the DigIt game on top of GamesBase and answers its callbacks: volumes, the highest
 * finished level and the high score are kept in one private SharedPreferences file named
 * "example.digit", and storing a level or score also grants achievements. Requests that show
 * dialogs, leaderboards or close the activity are posted to the UI thread with runOnUiThread.
 * Actions that need Google sign-in store a runnable that repeats the same call in signInRunner
 * before starting sign-in. Preference failures are caught and ignored, so readers fall back to
 * their defaults.
 */
package de.belrivex.digit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quest;

import de.belrivex.digit.dialogs.ConfirmationDialog;
import de.belrivex.digit.dialogs.InfoDialog;
import de.belrivex.digit.dialogs.OptionsDialog;
import de.belrivex.digit.ui.TouchInterface;
import de.belrivex.digit.ui.TouchInterfaceFactory;

public class AndroidLauncher extends GamesBase<DigIt> implements ICallback {
	private TouchInterface touchInterface;
	public InfoDialog infoDlg;
	private static final int REQUEST_INVITE = 9013;
	private static final int REQUEST_LEADERBOARD = 9101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These fields and the three purchasable SKUs are assigned before super.onCreate runs.
		ADMOB_ID = "ca-app-pub-0000000000000000~0000000000";
		ADMOB_BANNER = "ca-app-pub-0000000000000000/0000000000";
		ADMOB_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000001";
		products.add(DigIt.SKU_DIG1);
		products.add(DigIt.SKU_DIG2);
		products.add(DigIt.SKU_DIG3);

		super.onCreate(savedInstanceState);

		// A failure to create or initialize the touch interface is only logged, so the activity
		// still starts; touchInterface may then stay null.
		try {
			touchInterface = TouchInterfaceFactory.createInterface();
			touchInterface.initialize(this);
		} catch (Exception e) {
			Log.i(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void beginPlayingGame() {
	}

	@Override
	protected DigIt createGame() {
		return new DigIt(this);
	}

	/**
	 * The volume is saved first and then applied to the live music manager; the music manager is
	 * still updated if the save throws.
	 */
	public void setMusicVolume(float volume) {
		try {
			SharedPreferences prefs = getSharedPreferences("example.digit", MODE_PRIVATE);
			prefs.edit().putFloat("music", volume).commit();
		} catch (Exception e) {
		}

		getGame().getMusicManager().setVolume(volume);
	}

	@Override
	public float getMusicVolume() {
		// 0.8 is returned both when no value was ever saved and when reading fails.
		float volume = 0.8f;

		try {
			SharedPreferences prefs = getSharedPreferences("example.digit", MODE_PRIVATE);
			volume = prefs.getFloat("music", 0.8f);
		} catch (Exception e) {
		}
		return volume;
	}

	public void setSfxVolume(float volume) {
		try {
			SharedPreferences prefs = getSharedPreferences("example.digit", MODE_PRIVATE);
			prefs.edit().putFloat("sfx", volume).commit();
		} catch (Exception e) {
		}
		getGame().getSoundManager().setVolume(volume);
	}

	@Override
	public float getSfxVolume() {
		// Defaults to full volume (1.0) when nothing is stored or reading fails.
		float volume = 1.f;
		try {
			SharedPreferences prefs = getSharedPreferences("example.digit", MODE_PRIVATE);
			volume = prefs.getFloat("sfx", 1.f);
		} catch (Exception e) {
		}
		return volume;
	}

	public int getHighest() {
		int h = 0;
		try {
			SharedPreferences prefs = getSharedPreferences("example.digit", MODE_PRIVATE);
			h = prefs.getInt("highest", 0);
		} catch (Exception e) {
		}
		return h;
	}

	@Override
	public void finishLevel(int level) {
		// Only a new maximum is written, e.g. stored 3 and level 2 leaves 3, while level 4 calls
		// setHighest(4).
		final int h = getHighest();

		if (level > h) {
			setHighest(level);
		}
	}

	@Override
	public void preBuyItem(final String productId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String title = getProductName(productId);
				String desc = getProductDesc(productId);
				if (title != null) {
					if (desc == null)
						desc = "";
					ConfirmationDialog.create(AndroidLauncher.this, title, desc, new Runnable() {

						@Override
						public void run() {
							buyItem(productId);
						}

					});
				}
			}
		});
	}

	@Override
	public void confirmExit(Runnable run) {
		// A null runnable skips the dialog and hands the back press straight to the game.
		if (run == null)
			game.onBackPressed();
		else {
			ConfirmationDialog.create(AndroidLauncher.this,
					getString(R.string.reallyExitHeader),
					getString(R.string.reallyExitBody),
					"OK",
					run
					);
		}
	}

	@Override
	public void terminate() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				moveTaskToBack(true);
				finish();
			}
		});
	}

	@Override
	protected void showQuest(Quest quest) {

	}

	public void setHighest(int h) {
		try {
			SharedPreferences prefs = getSharedPreferences("example.digit", MODE_PRIVATE);
			prefs.edit().putInt("highest", h).commit();
		} catch (Exception e) {
		}
		// Any stored value below 2 grants the starter achievement, and exactly 5 grants master
		// digger; other values grant nothing here.
		if (h < 2) {
			achieve(R.string.achievement_starter);
		}
		if (h == 5) {
			achieve(R.string.achievement_master_digger);
		}
	}

	@Override
	public void openOptions() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OptionsDialog dlg = new OptionsDialog(AndroidLauncher.this);
				dlg.show();
			}
		});
	}

	@Override
	public void sendInvites() {
		// The invite intent is built only when signed in; otherwise this method is queued to run
		// again and sign-in is started.
		if (!isSignedIn()) {
			signInRunner = new Runnable() { @Override public void run() {sendInvites();}};
			clickSignIn();
			return;
		}
		Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
				.setMessage(getString(R.string.invitation_message))
				.setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
				.setCallToActionText(getString(R.string.invitation_cta))
				.build();
		// Launch failures, such as no activity to handle the intent, are logged instead of
		// crashing.
		try {
			startActivityForResult(intent, REQUEST_INVITE);
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void showGoogleScores() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Any exception, including from building the leaderboard intent, is swallowed
				// silently.
				try {
					if (isSignedIn()) {
						startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_best_diggers)), REQUEST_LEADERBOARD);
					} else {
						signInRunner = new Runnable() {
							@Override
							public void run() {
								showGoogleScores();
							}
						};
						clickSignIn();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	public void moreToCome() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				InfoDialog dlg = new InfoDialog(AndroidLauncher.this, getString(R.string.oops), getString(R.string.moreToCome));
				dlg.show();
			}
		});
	}

	@Override
	public void showAd() {
		super.showAd();
	}

	@Override
	public void postHighscore(int score) {
		try {
			// The local high score only rises, but every score is submitted to the leaderboard and
			// logged to analytics; an exception at any step skips the rest silently.
			if (score > getHighscore()) {
				setHighscore(score);
			}
			Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_best_diggers), score);

			Bundle params = new Bundle();
			params.putLong("score", score);
			params.putString("leaderboard_id", getString(R.string.leaderboard_best_diggers));
			mFirebaseAnalytics.logEvent("post_score", params);
		} catch (Exception e) {

		}
	}

	@Override
	public int getHighscore() {
		int score = 0;

		try {
			SharedPreferences prefs = getSharedPreferences("example.digit", MODE_PRIVATE);
			score = prefs.getInt("highscore", 0);
		} catch (Exception e) {
		}

		return score;
	}

	@Override
	public void selectLevel(final Runnable callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InfoDialog.create(AndroidLauncher.this, getString(R.string.info), getString(R.string.noLevelChooser));
			}
		});
	}

	@Override
	public void selectWeapon(int index, final Runnable callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InfoDialog.create(AndroidLauncher.this, getString(R.string.info), getString(R.string.noWeapons));
			}
		});
	}

	public void setHighscore(int score) {
		try {
			SharedPreferences prefs = getSharedPreferences("example.digit", MODE_PRIVATE);
			prefs.edit().putInt("highscore", score).commit();
		} catch (Exception e) {
		}

		// The else-if chain grants only the highest tier reached per call: 9000 grants advanced
		// digger alone, 3000 grants nothing.
		if (score >= 16000) {
			achieve(R.string.achievement_senior_digger);
		} else if (score >= 8000) {
			achieve(R.string.achievement_advanced_digger);
		} else if (score >= 3500) {
			achieve(R.string.achievement_junior_digger);
		}
	}

	@Override
	public void buyItem(String productId) {
		super.buyItem(productId);
		// In debug builds the product is consumed right after the purchase request.
		if (game.isDebug())
			game.consume(productId);
	}


}

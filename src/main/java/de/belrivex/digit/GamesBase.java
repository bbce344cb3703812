/*
 * Hosts a libGDX game inside an Android activity and adds ads, Google Play Games services,
 * Firebase Analytics and in-app purchase hooks around it. onCreate builds the game through
 * createGame, wraps its view in a layout with an optional banner ad, then creates the Games API
 * client, which onStart and onStop connect and disconnect. Once connected, queued sign-in work
 * runs and quests are loaded and passed to showQuest on the UI thread. Purchase calls and results
 * are handed to a PaymentPlugin, while banner visibility is switched through a Handler so it
 * happens on the main thread.
 */
package de.belrivex.digit;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.belrivex.digit.dialogs.InfoDialog;
import de.belrivex.digit.screens.BackListener;
import de.belrivex.digit.screens.GameInterface;
import de.belrivex.digit.util.IabBroadcastReceiver;
import de.belrivex.digit.util.IabResult;
import de.belrivex.digit.util.Purchase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the game, the quest display and the action taken after an interstitial, and
 * set the ad unit ids and product list before onCreate reads them.
 */
public abstract class GamesBase<T extends GameInterface> extends AndroidApplication implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, QuestUpdateListener, IabBroadcastReceiver.IabBroadcastListener {

    protected static final int PURCHASE = 8991;
    /**
     * Number of showAd calls needed before an interstitial is shown.
     */
    protected static final int MIN_NO_ADS = 2;
    /**
     * Request code passed to the Play Services error dialog in checkPlayServices.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 9001;
    public static String TAG = "";

    protected T game;
    protected FirebaseAnalytics mFirebaseAnalytics;
    protected RelativeLayout mainLayout;
    protected GoogleApiClient mGoogleApiClient;
    private AdView adView;
    private boolean mSignInClicked = false;
    /**
     * Left null, these turn off ad setup; a subclass field initializer runs during construction,
     * so it is set before onCreate checks them.
     */
    protected String ADMOB_ID = null;
    protected String ADMOB_INTERSTITIAL = null;
    protected String ADMOB_BANNER = null;
    private InterstitialAd mInterstitialAd;
    /**
     * Message codes read by handler to show or hide the banner.
     */
    private final int SHOW_ADS = 1;
    private final int HIDE_ADS = 0;
    /**
     * Counts showAd calls since the last interstitial was actually shown.
     */
    private int adcounter;
    protected List<String> products = new LinkedList<>();
    protected Map<String, String> prices = new HashMap<>();
    public Map<String, String> skuNames = new HashMap<>();
    public Map<String, String> skuDesc = new HashMap<>();
    public PaymentPlugin paymentPlugin;
    /**
     * Work to run once the next connection succeeds; onConnected runs it a single time and then
     * clears it.
     */
    protected Runnable signInRunner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // The game must exist before initializeForView wraps it in a view.
        game = createGame();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mainLayout = new RelativeLayout(this);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        View gameView = initializeForView(game, config);
        // The interstitial and banner are only set up when the ad app id is present.
        if (ADMOB_ID != null) {
            MobileAds.initialize(getApplicationContext(), ADMOB_ID);
            if (ADMOB_INTERSTITIAL != null) {
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(ADMOB_INTERSTITIAL);
                // After an interstitial closes, the next one is preloaded and play resumes through
                // beginPlayingGame.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                        beginPlayingGame();
                    }
                });
                requestNewInterstitial();
            }
            if (ADMOB_BANNER != null) {
                adView = new AdView(this);
                adView.setAdUnitId(ADMOB_BANNER);
                adView.setAdSize(AdSize.SMART_BANNER);
                // The banner starts hidden and is shown only through showSmartBanner.
                adView.setVisibility(View.GONE);
                requestBanner();
            }
        }
        relativeLayout.addView(gameView);
        // The banner sits over the game view in the top-right corner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (ADMOB_BANNER != null) relativeLayout.addView(adView, params);
        setContentView(relativeLayout);
        // VariantInitializer is only called when the subclass has listed products.
        if (!products.isEmpty()) {
            VariantInitializer.initialize(this);
        }
        // Failures here are logged rather than thrown, so mGoogleApiClient can stay null;
        // isSignedIn checks for that.
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .setViewForPopups(relativeLayout).build();
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Logs the message as an error and also shows it to the user in a dialog.
     */
    protected void complain(String message) {
        Log.e(TAG, "**** ColorCollect Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Loads a fresh banner on the UI thread; load errors are only logged.
     */
    private void requestBanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("EEBFF8BD92D0399050C0568DC05B5A44")
                            .build();
                    adView.loadAd(adRequest);
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Does nothing when no interstitial unit is configured; otherwise loads the next ad on the UI
     * thread.
     */
    private void requestNewInterstitial() {
        if (mInterstitialAd == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("EEBFF8BD92D0399050C0568DC05B5A44")
                            .build();
                    mInterstitialAd.loadAd(adRequest);
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Example with MIN_NO_ADS = 2: the first call raises the counter to 1 and does nothing else;
     * the second raises it to 2 and shows a loaded ad, resetting the counter to 0. If no ad is
     * loaded yet, a new one is requested and the game resumes at once, and the counter stays at 2,
     * so the next call tries again. TV devices never see interstitials.
     */
    public void showAd() {
        if (isOnTv()) return;
        if (mInterstitialAd == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adcounter++;
                    if (adcounter >= MIN_NO_ADS) {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            adcounter = 0;
                        } else {
                            requestNewInterstitial();
                            beginPlayingGame();
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Posts to handler so the view change happens on the thread that owns the views.
     */
    public void showSmartBanner() {
        handler.sendEmptyMessage(SHOW_ADS);
    }

    /**
     * Hides the banner and loads a new one, so it is ready for the next showSmartBanner.
     */
    public void hideSmartBanner() {
        handler.sendEmptyMessage(HIDE_ADS);
        requestBanner();
    }

    protected abstract T createGame();

    /**
     * Called when play should continue after an interstitial, whether it was closed or not ready.
     */
    protected abstract void beginPlayingGame();

    @Override
    protected void onStart() {
        super.onStart();
        // Any failure here is ignored, including a client that was never built.
        try {
            mGoogleApiClient.connect();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            mGoogleApiClient.disconnect();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // The game must implement BackListener; the activity only handles back itself when the
        // game returns false.
        if (!((BackListener) game).onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when Play Services is usable. A problem the user can fix shows the Play
     * Services error dialog, anything else is only logged, and any exception yields false.
     */
    public boolean checkPlayServices() {
        try {
            GoogleApiAvailability gpa = GoogleApiAvailability.getInstance();
            int code = gpa.isGooglePlayServicesAvailable(this);
            boolean supported = (code == ConnectionResult.SUCCESS);
            if (!supported) {
                if (gpa.isUserResolvableError(code)) {
                    gpa.showErrorDialogFragment(this, code, REQUEST_GOOGLE_PLAY_SERVICES);
                } else {
                    Log.i(TAG, "This device is not supported by Google Play Services, let's run without.");
                }
            }
            return supported;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Like checkPlayServices, but more insistent: a fixable problem shows both a notification and
     * an error dialog, and an unfixable one shows the app's own info dialog.
     */
    public boolean forcePlayServices() {
        try {
            GoogleApiAvailability gpa = GoogleApiAvailability.getInstance();
            int code = gpa.isGooglePlayServicesAvailable(this);
            boolean supported = (code == ConnectionResult.SUCCESS);
            if (!supported) {
                if (gpa.isUserResolvableError(code)) {
                    gpa.showErrorNotification(this, code);
                    gpa.getErrorDialog(this, code, 9999).show();
                } else {
                    InfoDialog.create(GamesBase.this, getString(R.string.error), getString(R.string.noGooglePlay));
                }
            }
            return supported;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            Games.Requests.getGameRequestsFromBundle(bundle);
            // Queued sign-in work runs before the auto sign-in flag is stored and quests are
            // loaded.
            Games.Quests.registerQuestUpdateListener(mGoogleApiClient, this);
            if (signInRunner != null) {
                signInRunner.run();
                signInRunner = null;
            }
            // Stores that a connection succeeded, under the autosignin key in private preferences.
            getSharedPreferences("de.belrivex.colorcollect", MODE_PRIVATE).edit().putBoolean("autosignin", true).apply();
            fetchQuests();
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    protected void fetchQuests() {
        try {
            // Each loaded quest is passed to showQuest on the UI thread, because the result
            // callback is not guaranteed to run there.
            Games.Quests.load(
                    mGoogleApiClient,
                    new int[]{
                            2,
                            3,
                            102
                    },
                    1,
                    false
            ).setResultCallback(
                    new ResultCallback<Quests.LoadQuestsResult>() {
                        @Override
                        public void onResult(@NonNull Quests.LoadQuestsResult loadQuestsResult) {
                            try {
                                for (final Quest q : loadQuestsResult.getQuests()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showQuest(q);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                Log.w(TAG, e.getMessage(), e);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away after a suspended connection.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    public boolean supportsGoogle() {
        return checkPlayServices();
    }

    /**
     * Connecting only starts after forcePlayServices confirms Play Services is available.
     */
    public void clickSignIn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (forcePlayServices()) {
                    mSignInClicked = true;
                    mGoogleApiClient.connect();
                }
            }
        });
    }

    /**
     * The argument is a string resource id. The unlock only happens while signed in, but the
     * analytics event is logged either way.
     */
    public void achieve(int achievement) {
        try {
            if (isSignedIn()) {
                Games.Achievements.unlock(mGoogleApiClient, getString(achievement));
            }
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, getString(achievement));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);

        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Increments a stepped achievement by steps while signed in; the logged analytics event is the
     * same unlock event used by achieve(int).
     */
    public void achieve(int achievement, int steps) {
        try {
            if (isSignedIn()) {
                Games.Achievements.increment(mGoogleApiClient, getString(achievement), steps);
            }
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, getString(achievement));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);

        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Only sent while signed in; unlike achieve, nothing goes to analytics.
     */
    public void event(String event, int steps) {
        try {
            if (isSignedIn()) {
                Games.Events.increment(
                        mGoogleApiClient,
                        event,
                        steps
                );
            }
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    public T getGame() {
        return game;
    }

    /**
     * True only when the installer recorded for this package is the Play Store app; any error
     * counts as false.
     */
    public boolean isInstalledFromGoogle() {
        try {
            String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
            return "com.android.vending".equals(installerPackageName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens this app's store page; if no app can handle the market link, the exception is
     * swallowed.
     */
    public void showRating() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(i);
        } catch (Exception e) {
        }
    }

    /**
     * Counts as a TV when the current UI mode is television or the device declares the television
     * or leanback feature.
     */
    public boolean isOnTv() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        } else
            return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION) ||
                    getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * These methods delegate to paymentPlugin, so it has to be set before they run.
     */
    public void buyItem(String sku) {
        paymentPlugin.buySku(this, sku);
    }

    /**
     * Returns an empty string for an unknown sku, while getProductPrice returns null in that case.
     */
    public String getPrice(String sku) {
        if (prices.containsKey(sku)) {
            return prices.get(sku);
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        paymentPlugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void receivedBroadcast() {
        paymentPlugin.receiveBroadcast();
    }

    /**
     * Buying is possible once at least one price has been stored.
     */
    public boolean canBuy() {
        return !prices.isEmpty();
    }

    public List<String> getProducts() {
        return products;
    }

    public String getProductName(String sku) {
        return skuNames.get(sku);
    }

    public String getProductDesc(String sku) {
        return skuDesc.get(sku);
    }

    public String getProductPrice(String sku) {
        return prices.get(sku);
    }

    public void acceptQuest(Quest quest) {
    }

    protected abstract void showQuest(Quest quest);

    @Override
    public void onQuestCompleted(Quest quest) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Forwards the digit key 1 to the game, and the event still goes on to the default
        // handling.
        if (event.getNumber() == '1')
            game.pressKey('1');
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paymentPlugin.onDestroy();
    }

    /**
     * Strategy for the purchase backend: it starts a purchase for a sku, reads activity results,
     * reacts to purchase broadcasts and releases its resources.
     */
    public static interface PaymentPlugin {
        void buySku(GamesBase activity, String sku);

        boolean onActivityResult(int requestCode, int resultCode, Intent data);

        void receiveBroadcast();

        public void onDestroy();
    }

    /**
     * Empty here; subclasses can override it to react to purchase results or errors.
     */
    public void forwardPurchase(IabResult result, Purchase purchase) {

    }

    protected void forwardPurchase(String purchaseError) {
    }

    public boolean isDebug() {
        return DigIt.doDebug;
    }

    /**
     * Only logs when isDebug reports debug mode.
     */
    public void debugLog(Throwable e) {
        if (isDebug()) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Created with the no-argument constructor during construction, so it is bound to the looper
     * of the thread building the activity; it reads adView, so a banner must have been set up.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case HIDE_ADS:
                    adView.setVisibility(View.GONE);
                    break;
                case SHOW_ADS:
                    if (!isOnTv()) adView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
}

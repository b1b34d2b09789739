/*
 * Hosts the game as its Android activity and publishes itself in the static instance that the
 * other engine classes reach through getInstance. onCreate sets up analytics, in-app billing and
 * the Google sign-in client; initEngine then creates the JNI bindings and GL surface view, loads
 * config and analytics, and finally passes the asset manager, data directory, language and package
 * name to native code. Lifecycle callbacks pause and resume rendering and audio, and onDestroy
 * releases audio, queues native release on the GL thread, clears the shared references and ends
 * the process. Hooks for ads, video, banners, sound muting and purchase checks return fixed
 * defaults here, which a subclass can override.
 */
package com.jalveno.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;
import com.jalveno.engine.util.IabHelper;
import com.jalveno.engine.util.IabResult;
import com.jalveno.engine.util.Purchase;

import java.util.Locale;

public class MainActivity extends Activity {
    /**
     * Created when the class initializes, so it binds to the looper of that thread; handleMessage
     * adds nothing to the default behaviour.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };
    /**
     * Set in onCreate and cleared in releaseResources; SoundManager, GameUtils and GL2JNILib
     * dereference getInstance without null checks, so they must only run while it is set.
     */
    public static MainActivity instance = null;
    /**
     * Stays empty until AdIdTask finishes, and remains empty when Play services are unavailable,
     * ad tracking is limited or the lookup fails.
     */
    public String advertisingId = "";
    public IabHelper billingHelper = null;
    IabHelper.OnConsumeListener consumeListener = new IabHelper.OnConsumeListener() {
    };
    public String customText = "";
    public GameSurfaceView gameView = null;
    private EditText inputField = null;
    /**
     * Created in onCreate with the default games sign-in options; signIn returns at once while it
     * is null.
     */
    public GoogleSignInClient signInClient;
    /**
     * -1 means no score is waiting; signIn stores the caller's score here for onSignInSucceeded.
     */
    private int pendingScore = -1;
    /**
     * Set by signIn; when true a successful sign-in opens the leaderboard instead of submitting
     * pendingScore.
     */
    private boolean showLeaderboardOnSignIn = false;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Returns early once billingHelper is cleared in onDestroy or when the query failed; otherwise
     * a purchase that passes isPurchaseValid, which accepts every purchase here, goes to
     * onPurchaseSucceeded.
     */
    IabHelper.OnInventoryQueryListener inventoryListener = new IabHelper.OnInventoryQueryListener() {
        @Override
        public void onInventoryQueryFinished(IabResult result, Purchase purchase) {
            if (billingHelper == null || result.isFailure()) {
                return;
            }
            if (isPurchaseValid(purchase)) {
                onPurchaseSucceeded(purchase);
            }
        }
    };
    public CustomRelativeLayout rootLayout = null;
    IabHelper.OnPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(Purchase purchase, IabResult result) {
            if (billingHelper == null) {
                return;
            }
            result.isSuccess();
        }
    };

    /**
     * Looks up the advertising id on a background thread; onPostExecute then runs on the UI thread
     * and stores the result on the activity.
     */
    private class AdIdTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchAdvertisingId((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            storeAdvertisingId((String) result);
        }

        /**
         * Gives "" unless Play services report success (0) and limit-ad-tracking is off;
         * exceptions are swallowed, so the result is either the id or "".
         */
        protected String fetchAdvertisingId(String... params) {
            String adId = "";
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainActivity.getInstance().getApplicationContext()) != 0) {
                return adId;
            }
            AdvertisingIdClient.Info advertisingIdInfo = null;
            try {
                advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.getInstance().getApplicationContext());
                if (advertisingIdInfo.isLimitAdTrackingEnabled()) {
                    return adId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // info stays null if the lookup failed
            try {
                adId = advertisingIdInfo.getId();
            } catch (Exception e) {
            }
            return adId;
        }

        protected void storeAdvertisingId(String adId) {
            MainActivity.getInstance().advertisingId = adId;
        }
    }

    private static native void sa(AssetManager assetManager, String dataDir, String language, String packageName);

    public void onPurchaseSucceeded(Purchase purchase) {
    }

    /**
     * SoundManager consults this only while backgroundMuted is set; with this default every sound
     * counts as muted while the background mute is on.
     */
    public boolean shouldMuteSound(int soundId) {
        return true;
    }

    public void playVideo(String videoName) {
    }

    /**
     * Same default for SoundManager's sfxMuted check, so every sound counts as muted while effects
     * are muted.
     */
    public boolean shouldMuteSoundById(int soundId) {
        return true;
    }

    boolean isPurchaseValid(Purchase purchase) {
        return true;
    }

    public void hideBanner(int bannerId) {
    }

    public void showBanner(int bannerId) {
    }

    /**
     * submitScore and showLeaderboard pass this id to the leaderboard client, so it is empty
     * unless a subclass overrides it.
     */
    public String getLeaderboardId() {
        return "";
    }

    public boolean isLoginStarted() {
        return false;
    }

    public boolean hasInterstitial() {
        return true;
    }

    public String getAppShortName() {
        return "should override in CustomMainActivity";
    }

    public String getOpenUrlTip() {
        return "should override in CustomMainActivity";
    }

    public boolean isDebugMode() {
        return false;
    }

    public void showInterstitial() {
    }

    public void onEngineStopped() {
    }

    public void reloadInterstitial() {
    }

    public void showRewardVideo() {
    }

    public void reloadRewardVideo() {
    }

    /**
     * resumeAllPlayers leaves audio paused while this returns true.
     */
    public boolean isVideoPlaying() {
        return false;
    }

    public GameSurfaceView getGameView() {
        return this.gameView;
    }

    static {
        // Loads the native library when the class initializes, before any native method such as sa
        // is called.
        System.loadLibrary("Cocos");
    }

    public static MainActivity getInstance() {
        return instance;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Uses the last signed-in account; any exception is swallowed, so a failed submit is not
     * reported.
     */
    public void submitScore(int score) {
        try {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getLeaderboardId(), score);
        } catch (Exception exception) {
        }
    }

    /**
     * The intent arrives asynchronously; it is started with request code 9004 only if the activity
     * is not finishing by then.
     */
    public void showLeaderboard() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).getLeaderboardIntent(getLeaderboardId())
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent result) {
                        if (!MainActivity.this.isFinishing()) {
                            try {
                                MainActivity.this.startActivityForResult(result, 9004);
                            } catch (Exception exception) {
                            }
                        }
                    }
                });
    }

    /**
     * Showing the leaderboard takes precedence: signIn(true, 120) opens the leaderboard and never
     * submits 120, while signIn(false, 120) submits it.
     */
    public void onSignInSucceeded(GoogleSignInAccount googleSignInAccount, Intent intent) {
        if (showLeaderboardOnSignIn) {
            showLeaderboard();
        } else if (pendingScore != -1) {
            submitScore(pendingScore);
        }
    }

    /**
     * The follow-up is stored before launching so onActivityResult (request code 9001) can act on
     * it; nothing happens when Play services are unavailable, and exceptions are swallowed.
     */
    public void signIn(boolean showLeaderboard, int score) {
        if (signInClient == null) {
            return;
        }
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getInstance().getApplicationContext()) == 0) {
                Intent signInIntent = signInClient.getSignInIntent();
                showLeaderboardOnSignIn = showLeaderboard;
                pendingScore = score;
                startActivityForResult(signInIntent, 9001);
            }
        } catch (Exception exception) {
        }
    }

    public boolean isGoogleSignedIn() {
        boolean isSignedIn = false;
        // True only when Play services are available and a last signed-in account exists.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getInstance().getApplicationContext()) == 0) {
            if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                isSignedIn = true;
            }
            return isSignedIn;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in result is acted on; other request codes are passed to the superclass
        // alone.
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                onSignInSucceeded(result.getSignInAccount(), data);
            }
        }
    }

    public void hideInputField() {
        if (inputField != null) {
            inputField.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The field is created once and then reused, hidden and shown again; each call replaces its
     * text and registers a fresh editor listener.
     */
    public void showInputField(final String content) {
        if (inputField == null) {
            inputField = new EditText(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            inputField.setLayoutParams(params);
            inputField.setWidth(3000);
            inputField.setMaxLines(1);
            MainActivity.getInstance().getRootLayout().addView(inputField);
        } else {
            inputField.setVisibility(View.VISIBLE);
        }
        inputField.setCursorVisible(true);
        inputField.bringToFront();
        inputField.setText(content);
        // Focus and caret are set 50 ms later on the view's queue; setSelection puts the caret
        // after the last character, e.g. at 5 for "hello".
        inputField.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputField.requestFocus();
                inputField.setSelection(inputField.getText().length());
            }
        }, 50);
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action submits the text to EngineBridge and hides the field;
                // returning false in both cases leaves the action unconsumed, so default handling
                // still runs.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                EngineBridge.getInstance().reportTextEntered(inputField.getText().toString());
                inputField.setVisibility(View.INVISIBLE);
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Published before anything else so NetworkHub and any code run during super.onCreate can
        // already reach getInstance.
        instance = this;
        NetworkHub.getInstance().setActivity(this);
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Cleared in onDestroy; launchPurchase, consumePurchase and the billing listeners return
        // early once it is null.
        billingHelper = new IabHelper(this);
        signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    public void launchPurchase(String productId) {
        if (billingHelper == null) {
            return;
        }
        try {
            // Request code 101 identifies the purchase flow; failures to launch are swallowed.
            billingHelper.launchPurchaseFlow(this, productId, 101, inventoryListener, "");
        } catch (Exception exception) {
        }
    }

    public void initTalkingData() {
        TalkingDataGA.init(this, AssetConfig.getTargetAudience(), "play.google.com");
    }

    public void setTalkingDataAccount() {
        TDGAAccount.setAccount(TalkingDataGA.getDeviceId(this));
    }

    /**
     * Converts pixels to density-independent pixels, truncating: 1080 px at density 2.625 gives
     * 411 dp.
     */
    public int getScreenWidthDp() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        float density = metrics.density;
        return (int) (width / density);
    }

    public void handleBackPress() {
        super.onBackPressed();
    }

    /**
     * Other locales keep their bare language code, e.g. zh_CN gives "zh" and en_US gives "en".
     */
    public String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        // Traditional Chinese (Taiwan) gets its own code
        if ("zh".equals(language) && "TW".equals(Locale.getDefault().getCountry())) {
            language = "tw";
        }
        return language.toLowerCase();
    }

    /**
     * Creates the icons directory, starts the advertising id lookup unless EngineBridge reports
     * API level 23, then checks for a version upgrade; the lookup runs in the background, so the
     * upgrade check does not wait for it.
     */
    public void loadAdvertisingId() {
        EngineBridge.getInstance().ensureDirectory("icons");
        try {
            if (EngineBridge.getInstance().getSdkVersion() != Build.VERSION_CODES.M) {
                new AdIdTask().execute(new String[0]);
            }
        } catch (Exception exception) {
        }
        EngineBridge.getInstance().checkVersionUpgrade();
    }

    /**
     * Order matters: initViews creates the JNI bindings and surface view, AssetConfig.loadConfig
     * runs before initTalkingData reads AssetConfig.getTargetAudience, and the native sa call
     * comes last with the asset manager, data directory, language code and package name.
     */
    public void initEngine() {
        initViews();
        AssetConfig.loadConfig();
        initTalkingData();
        setTalkingDataAccount();
        sa(getAssets(), EngineBridge.getInstance().getDataDirectory(), getLanguageCode(),
                getApplicationContext().getPackageName());
    }

    /**
     * GameUtils and AudioEngine are initialized before the view exists, and AudioEngine.init also
     * fills SoundManager's player pool; rootLayout must already be set, since createView and the
     * background colour both dereference it.
     */
    private void initViews() {
        GameUtils.init();
        AudioEngine.init();
        GL2JNILib.createView();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        enableHardwareAcceleration();
        rootLayout.setBackgroundColor(Color.BLACK);
    }

    private void enableHardwareAcceleration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // -1 marks the flag as not found, in which case the window flags are left untouched.
            int flagValue = -1;
            // flag value is read via reflection
            try {
                flagValue = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED").getInt(null);
            } catch (Exception e) {
            }
            if (flagValue != -1) {
                getWindow().setFlags(flagValue, flagValue);
            }
        }
    }

    public CustomRelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        // Reports only once the game view exists; before createView has run nothing is sent.
        if (gameView != null) {
            EngineBridge.getInstance().reportStarted();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes rendering and then every busy or looping player; resumeAllPlayers does nothing
        // while isVideoPlaying is true.
        resumeGame();
        SoundManager.getInstance().resumeAllPlayers();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus resumes rendering as well, separately from onResume; both go through
        // resumeGame, which ignores a missing view.
        if (gameView != null && hasFocus) {
            resumeGame();
        }
    }

    private void resumeGame() {
        if (gameView != null) {
            gameView.resumeRendering();
        }
    }

    @Override
    protected void onPause() {
        // Audio and rendering are paused before super.onPause, each in its own try so a failure in
        // one does not skip the other.
        if (gameView != null) {
            try {
                SoundManager.getInstance().pauseAllPlayers();
            } catch (Exception exception) {
            }
            try {
                gameView.pauseRendering();
            } catch (Exception exception) {
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            // Sent even when no game view exists, unlike the start report in onStart.
            EngineBridge.getInstance().reportStopped();
        } catch (Exception exception) {
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Order: audio and native state are released first, then the billing helper is disposed
        // and nulled so late billing callbacks return early, and finally EngineBridge.killProcess
        // is called.
        releaseResources();
        super.onDestroy();
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (Exception exception) {
            }
            billingHelper = null;
        }
        try {
            EngineBridge.getInstance().killProcess();
        } catch (Exception exception) {
        }
    }

    /**
     * releasePlayers and purge both reach the game view through getInstance, so they must run
     * before instance and gameView are cleared below.
     */
    private void releaseResources() {
        try {
            SoundManager.getInstance().releasePlayers();
        } catch (Exception exception) {
        }
        try {
            GameUtils.purge();
        } catch (Exception exception) {
        }
        instance = null;
        gameView = null;
        rootLayout = null;
        // Empties the content hierarchy under the decor view; any failure, such as an unexpected
        // child type, is ignored.
        try {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            ViewGroup childView = (ViewGroup) decorView.getChildAt(0);
            childView.destroyDrawingCache();
            childView.removeAllViews();
        } catch (Exception exception) {
        }
        System.gc();
    }

    public void consumePurchase(Purchase purchase) {
        if (billingHelper == null) {
            return;
        }
        try {
            // The outcome is delivered to purchaseFinishedListener.
            billingHelper.consumeAsync(purchase, purchaseFinishedListener);
        } catch (Exception exception) {
        }
    }
}

/*
 * Hosts the game engine and wires four ad SDKs around it: AdMob, Facebook Audience Network, Unity
 * Ads and Vungle. onCreate sets up the layout, the engine and each SDK. loadAdvertisingId then
 * preloads ads and, 8 seconds later, posts a login whose JSON reply, handled in abc, overwrites
 * the static show chances and may turn ads off. When the engine asks for an interstitial or a
 * rewarded video, a random draw against those chances picks the first network. The try* methods
 * then pass a shrinking array of fallback network ids to each other until one shows an ad. Reward
 * callbacks end in EngineBridge.reportRewarded, and banners and a full-screen VideoView are also
 * managed here.
 */
package com.jalveno.riddlehighschool2;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.jalveno.engine.MainActivity;
import com.jalveno.engine.AssetConfig;
import com.jalveno.engine.DebugLog;
import com.jalveno.engine.EngineBridge;
import com.jalveno.engine.NetworkHub;
import com.jalveno.engine.util.Purchase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomMainActivity extends MainActivity implements RewardedVideoAdListener {

    /**
     * These chances are static, so they are shared and outlive a re-created activity in the same
     * process. With these defaults Facebook always comes first, because Math.random() <= 1.0
     * always holds. Unity only comes first if the draw is exactly 0.0. The server reply in abc
     * replaces these values.
     */
    private static double chanceFbInterstitial = 1.0;
    private static double chanceFbReward = 1.0;
    private static double chanceUnityInterstitial = 0.0;
    private static double chanceUnityReward = 0.0;
    private static double chanceUnityBanner = 0.0;
    /**
     * Cleared by the server config in abc or by the ad-removal purchase. showInterstitial and
     * showBanner check it; showRewardVideo does not.
     */
    private static boolean adsEnabled = true;
    private InterstitialAd admobInterstitial = null;
    private RewardedVideoAd admobRewardAd = null;
    private com.facebook.ads.InterstitialAd facebookInterstitial = null;
    private com.facebook.ads.RewardedVideoAd facebookRewardAd = null;
    /**
     * Set to true just before a Facebook load starts and cleared by the listener on load or on
     * error. This keeps loadFacebookInterstitial and loadFacebookReward from starting a second
     * load while one is pending.
     */
    private boolean facebookInterstitialLoading = false;
    private boolean facebookRewardLoading = false;
    private AdView admobBanner = null;
    private AdView secondaryBanner = null;
    /**
     * A purchase whose SKU equals this value removes ads in onPurchaseSucceeded; any other SKU is
     * consumed.
     */
    private String pendingItemId = "";
    private String facebookRewardId = "";
    private String unityInterstitialId = "";
    private String unityRewardId = "";


    /**
     * These ids fill the fallback arrays that the try* methods pass to each other. Each try*
     * method acts only on the ids it tests for; any other head id ends the chain with false.
     */
    private int NETWORK_NONE = 0;
    private int NETWORK_ADMOB = 1;
    private int NETWORK_FACEBOOK = 2;
    private int NETWORK_VUNGLE = 3;
    private int NETWORK_UNITY = 4;


    public boolean loginStarted = false;


    /**
     * ensureBannerShown prefers a Unity banner only while this view is still null and
     * unityBannerFailures is below 1.
     */
    private View unityBannerView = null;
    private int unityBannerFailures = 0;

    /**
     * Switches that gate setup and loading. admobEnabled also gates the Facebook interstitial,
     * Unity initialisation and Vungle init. bannerEnabled gates every banner method, and
     * rewardEnabled gates every rewarded load.
     */
    private boolean admobEnabled = true;
    private boolean bannerEnabled = true;
    private boolean rewardEnabled = true;


    /**
     * Set to true when playback starts and back to false in the completion listener; the engine
     * reads it through isVideoPlaying.
     */
    private boolean videoPlaying = false;
    private VideoView videoView = null;
    private MediaController mediaController = null;


    /**
     * The content view is set and rootLayout is found before the engine and the SDKs start.
     * initAdmob may already create a banner and add it to the root layout, so the layout must
     * exist by then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_layout);
        rootLayout=findViewById(R.id.gameLayout);
        super.initEngine();
        initAdmob();
        initVungle();
        initFacebookAds();
        initUnityAds();

    }

    @Override
    public void loadAdvertisingId()
    {
        // After the superclass step, this extracts game data, tags the network hub with the
        // package name, and starts ad preloads and the delayed login on the UI thread. Last, it
        // reports data ready to the engine. abc reports data ready a second time once a valid
        // config arrives.
        super.loadAdvertisingId();
        extractGameData();

        NetworkHub.getInstance().setUserTag(getApplicationContext().getPackageName());
        // The Handler created in startServerLogin binds to the Looper of the thread that creates
        // it. Running this block on the UI thread therefore puts the delayed login on the main
        // thread too.
        NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                loadAdmobInterstitial();
                loadAdmobReward();
                loadFacebookInterstitial();
                loadFacebookReward();
                startServerLogin();
            }
        });
        EngineBridge.getInstance().reportDataReady();
    }


    public void extractGameData() {
        // Extraction of data1.bin and the videos runs only when AppShortName equals
        // "EscapeSchool2"; other builds skip it.
        String app_id = getString(R.string.AppShortName);
        if (app_id.equals("EscapeSchool2")) {
            String filename1 = "data1.bin";
            EngineBridge.getInstance().extractAsset(filename1);
            EngineBridge.getInstance().extractVideos();
        }
    }

    @Override
    public boolean isLoginStarted() {
        return loginStarted;
    }


    public void startServerLogin() {
        // Builds the login form with platform, game name, advertising id, language and country. It
        // posts the form to the game server, or to the "game.server" system property when that is
        // set.
        Runnable delayed = new Runnable() {
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("platform", "googleplay");
                String gname = getString(R.string.AppShortName);
                map.put("gameName", gname);
                String aid = getAdvertisingId();
                map.put("AndroidID", aid);
                String lang = getLanguageCode();
                String cc = Locale.getDefault().getCountry();
                map.put("Lang", lang);
                map.put("Country", cc);
                // Set inside the delayed runnable, so isLoginStarted stays false for the whole
                // 8-second wait.
                loginStarted = true;
                // the response is delivered to the method named "abc"
                NetworkHub.getInstance().post(System.getProperty("game.server", "http://203.0.113.10:9092") + "/login", map, MainActivity.getInstance(), "abc");
            }
        };
        // Delay in milliseconds: the login request is sent 8000 ms after loadAdvertisingId
        // schedules it.
        new Handler().postDelayed(delayed, 8000);
    }


    // Login response callback, looked up by name.
    public void abc(String config) {
        DebugLog.log("Activity", config);
        try {
            // Malformed JSON or any missing key throws an exception. The catch then swallows it
            // silently, and any fields already assigned by that point keep their new values.
            JSONObject all = new JSONObject(config);
            JSONArray list_array = all.getJSONArray("GamePromotionList");
            JSONObject config_object = all.getJSONObject("GameConfigs");
            int interstitialStep = config_object.getInt("InterstitialADStep");
            // An InterstitialADStep of 5 or less is treated as no usable config, and every setting
            // stays as it was. For example, a step of 3 returns here, while a step of 6 goes on.
            if (interstitialStep <= 5) {
                DebugLog.log("AD", "did not find config file");
                return;
            }
            EngineBridge.getInstance().updateGameList(list_array);
            int interstitialInit = config_object.getInt("InterstitialADInitStep");
            EngineBridge.getInstance().reportInterstitialSteps(interstitialInit, config_object.getInt("InterstitialADStep"));
            boolean showMore = config_object.getBoolean("ShowMoreGame");
            EngineBridge.getInstance().reportShowState(showMore);

            // These fields are assigned one by one. If "ChanceShowUnityBanner" is missing, the two
            // Facebook chances and the Unity interstitial chance are already updated before the
            // exception stops the method.
            chanceFbInterstitial = config_object.getDouble("ChanceShowFBInterstial");
            chanceFbReward = config_object.getDouble("ChanceShowFBReward");
            chanceUnityInterstitial = config_object.getDouble("ChanceShowUnityInterstial");
            chanceUnityBanner = config_object.getDouble("ChanceShowUnityBanner");
            chanceUnityReward = config_object.getDouble("ChanceShowUnityReward");
            boolean adsEnable = config_object.getBoolean("EnableADS");
            // EnableADS=false turns ads off only for the build it names. With an ActiveVersionCode
            // of 12, a running version 12 loses ads while version 13 keeps them.
            if (!adsEnable) {
                int activeVersionCode = config_object.getInt("ActiveVersionCode");
                if (activeVersionCode == EngineBridge.getInstance().getVersionCode()) {
                    adsEnabled = false;
                }
            }
            if (AssetConfig.failed) {
                EngineBridge.getInstance().reportConfigFailed();
            }
            EngineBridge.getInstance().reportDataReady();
        } catch (Exception exc) {
            return;
        }
    }




    public void initFacebookAds() {
        // Skipped entirely when AssetConfig.getFingerprint() returns "none". Otherwise an
        // interstitial is created when admobEnabled is set and a rewarded ad when rewardEnabled is
        // set. Their listeners only clear the loading flags and report rewards.
        String facebookAdId = AssetConfig.getFingerprint();
        if (facebookAdId.equals("none")) {
            return;
        }
        if (admobEnabled) {
            facebookInterstitial = new com.facebook.ads.InterstitialAd(getApplicationContext(), AssetConfig.getFingerprint());
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }


                @Override
                public void onError(Ad ad, AdError adError) {
                    // Clearing the flag on error as well as on load lets the next
                    // loadFacebookInterstitial call retry.
                    facebookInterstitialLoading = false;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    facebookInterstitialLoading = false;
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
        if (rewardEnabled) {
            // The rewarded ad uses the value from AssetConfig.getFirmware() as its placement, not
            // the interstitial's value.
            facebookRewardAd = new com.facebook.ads.RewardedVideoAd(this, AssetConfig.getFirmware());
            facebookRewardAd.setAdListener(new com.facebook.ads.RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    facebookRewardLoading = false;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    facebookRewardLoading = false;
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onRewardedVideoCompleted() {
                    // The reward is reported when the video completes, not when it closes.
                    // onRewardedVideoClosed does nothing.
                    EngineBridge.getInstance().reportRewarded();
                }

                @Override
                public void onRewardedVideoClosed() {
                }


            });
        }
    }


    public void loadVungleAd() {
        // Preloads the placement from AssetConfig.getVersionRelease(). This does nothing until
        // Vungle reports it is initialized, and load results are ignored.
        if (!rewardEnabled)
            return;
        if (Vungle.isInitialized()) {
            Vungle.loadAd(AssetConfig.getVersionRelease(), new LoadAdCallback() {
                @Override
                public void onAdLoad(String s) {

                }

                @Override
                public void onError(String s, Throwable throwable) {

                }
            });
        }
    }


    public void initVungle() {
        // Returns early for a "none" id or when both admobEnabled and rewardEnabled are off.
        // Errors thrown by init are swallowed, so the app goes on without Vungle.
        String vungleId = AssetConfig.getVersionAlias();
        if (vungleId.equals("none")) {
            return;
        }
        if (!admobEnabled && !rewardEnabled) {
            return;
        }
        try {
            Vungle.init(AssetConfig.getVersionAlias(), NetworkHub.getInstance().getActivity().getApplicationContext(), new InitCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                }
            });
        } catch (Exception exc) {
            return;
        }

    }


    @Override
    public String getOpenUrlTip() {
        return getString(R.string.open_url_tip);
    }

    @Override
    protected void onDestroy() {
        if (admobRewardAd != null) {
            admobRewardAd.destroy(this);
        }
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        if (facebookRewardAd != null) {
            facebookRewardAd.destroy();
        }
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        super.onDestroy();
    }

    @Override
    public String getAppShortName() {
        return getString(R.string.AppShortName);
    }


    /**
     * Only onUnityAdsFinish acts. Its check on the placement makes sure that finishing the
     * interstitial placement from getUrlRoot grants nothing.
     */
    private class UnityAdsCallback implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placement) {

        }

        @Override
        public void onUnityAdsStart(String placement) {
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placement) {

        }

        @Override
        public void onUnityAdsFinish(String placement, UnityAds.FinishState finishState) {
            // A reward requires COMPLETED on the placement that tryUnityReward shows; SKIPPED and
            // ERROR give nothing.
            if (finishState == UnityAds.FinishState.COMPLETED) {
                String videoAd = AssetConfig.getTargetAudience();
                if (placement.equals(videoAd)) {
                    EngineBridge.getInstance().reportRewarded();
                }
            } else if (finishState == UnityAds.FinishState.SKIPPED) {

            } else if (finishState == UnityAds.FinishState.ERROR) {
            }
        }
    }

    public void initUnityAds() {
        // Unity Ads starts in production mode (testMode false), and only when admobEnabled is set.
        if (admobEnabled) {
            UnityAdsCallback callback = new UnityAdsCallback();
            boolean testMode = false;
            UnityAds.initialize(this, AssetConfig.getUpdateGate(), callback, testMode);
        }
    }


    public void showUnityBanner() {
        if (!bannerEnabled) {
            return;
        }
        // Loads a banner at the bottom left only while no Unity banner view is recorded.
        if (unityBannerView == null) {
            UnityBanners.setBannerPosition(BannerPosition.BOTTOM_LEFT);
            String bannerId = "banner";
            UnityBanners.loadBanner(this, bannerId);
        }
    }


    public void createAdmobBanner() {
        if (!bannerEnabled) {
            return;
        }
        // Builds a bottom-aligned AdMob banner, adds it to the root layout and loads it. It then
        // hides the banner until showBanner makes it visible.
        admobBanner = new AdView(this);
        int sw = getScreenWidthDp();
        // At 640 dp or more the standard banner size is used. For example, a 400 dp wide screen
        // gets new AdSize(200, 50).
        if (sw >= 640) {
            admobBanner.setAdSize(AdSize.BANNER);
        } else {
            // narrow screens get a banner half the screen width
            admobBanner.setAdSize(new AdSize((int) (sw * 0.5), 50));
        }
        admobBanner.setAdUnitId(AssetConfig.getAbout());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        admobBanner.setLayoutParams(params);
        NetworkHub.getInstance().getActivity().getRootLayout().addView(admobBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBanner.loadAd(adRequest);
        // Made invisible right after loadAd, so the banner loads in the background and appears
        // only when the engine calls showBanner.
        admobBanner.setVisibility(View.INVISIBLE);
    }


    @Override
    public boolean hasInterstitial() {
        // Reports only that the AdMob interstitial object exists, not that an ad is loaded.
        return (admobInterstitial != null);
    }


    public void initAdmob() {
        if (admobEnabled) {
            // The AdMob interstitial and rewarded objects are created once here. The rewarded ad
            // reports to this activity, which implements RewardedVideoAdListener.
            MobileAds.initialize(this, getString(R.string.Admob_AppID));
            admobInterstitial = new InterstitialAd(this);
            admobInterstitial.setAdUnitId(getString(R.string.Admob_UnitID));
            admobInterstitial.setAdListener(new AdListener() {
                // An AdMob interstitial can be shown only once per load, so closing one starts the
                // next load.
                public void onAdClosed() {
                    loadAdmobInterstitial();
                }

            });
            if (rewardEnabled) {
                admobRewardAd = MobileAds.getRewardedVideoAdInstance(this);
                admobRewardAd.setRewardedVideoAdListener(this);
            }
        }
        if (bannerEnabled) {
            // The AdMob banner is created at start only when the Unity banner chance is below 1.0.
            // In a China/Chinese locale getAdChance(3) is 0.0, so AdMob is used there.
            double uc = getAdChance(3);
            if (uc < 1.0) {
                createAdmobBanner();
            }
        }
    }


    @Override
    public void onRewarded(RewardItem item) {
        // An AdMob reward is granted through onRewarded. Completion alone, in
        // onRewardedVideoCompleted, reports nothing.
        EngineBridge.getInstance().reportRewarded();
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A fresh rewarded ad is loaded after each close so the next request has one ready.
        loadAdmobReward();
    }

    @Override
    public void showRewardVideo()
    {
        double fc = chanceFbReward;
        double uc = getAdChance(2);
        int[] seq;
        // Worked example with uc=0.2, fc=0.6 and r=0.45: r is above 0.2 but at most 0.6, so
        // Facebook is tried first, then AdMob, Unity and Vungle. With r=0.8 AdMob goes first, then
        // Facebook, Unity and Vungle.
        double r = Math.random();
        boolean playAd = false;
        // pick the first network by chance, the others serve as fallbacks
        if (r <= uc) {
            seq = new int[]{NETWORK_ADMOB, NETWORK_FACEBOOK, NETWORK_VUNGLE};
            playAd = tryUnityReward(seq);
        } else if (r <= fc) {
            seq = new int[]{NETWORK_ADMOB, NETWORK_UNITY, NETWORK_VUNGLE};
            playAd = tryFacebookReward(seq);
        } else {
            seq = new int[]{NETWORK_FACEBOOK, NETWORK_UNITY, NETWORK_VUNGLE};
            playAd = tryAdmobReward(seq);
        }
        // Only a failure is logged here. On success the chosen network's callback reports the
        // reward later.
        if (!playAd) {
            EngineBridge.getInstance().logEvent("ShowRewardVideoFailed");
        }
    }
    @Override
    public void reloadInterstitial()
    {
        reloadAdmobInterstitial();
    }
    @Override
    public void reloadRewardVideo()
    {
        reloadAdmobReward();
    }

    @Override
    public void hideBanner(int i)
    {
        // i selects the banner: 1 for the AdMob banner, 2 for the secondary one and 0 for both.
        // Any other value changes nothing.
        if (!bannerEnabled) {
            return;
        }
        if (i == 1) {
            if (admobBanner != null) {
                admobBanner.setVisibility(View.INVISIBLE);
            }
        } else if (i == 2) {
            if (secondaryBanner != null) {
                secondaryBanner.setVisibility(View.INVISIBLE);
            }
        } else if (i == 0) {
            if (admobBanner != null) {
                admobBanner.setVisibility(View.INVISIBLE);
            }
            if (secondaryBanner != null) {
                secondaryBanner.setVisibility(View.INVISIBLE);
            }
        }



    }

    public void ensureBannerShown() {
        // Creates a banner only when neither a Unity nor an AdMob banner exists. Unity is chosen
        // only when its chance is at least 1.0 and it has not yet failed; otherwise an AdMob
        // banner is built.
        if ((unityBannerView == null) && (admobBanner == null)) {
            double uc = getAdChance(3);
            if ((uc >= 1.0) && (unityBannerFailures < 1)) {
                showUnityBanner();
            } else {
                createAdmobBanner();
            }
        }
    }


    @Override
    public void showBanner(int i)
    {
        // ensureBannerShown may create a hidden AdMob banner first, so the visibility change below
        // can show it on the same call.
        if (!adsEnabled || !bannerEnabled) {
            return;
        }
        ensureBannerShown();
        if (i == 1) {
            if (admobBanner != null) {
                admobBanner.setVisibility(View.VISIBLE);
            }
        } else if (i == 2) {
            if (secondaryBanner != null) {
                secondaryBanner.setVisibility(View.VISIBLE);
            }
        } else if (i == 0) {
            if (admobBanner != null) {
                admobBanner.setVisibility(View.VISIBLE);
            }
            if (secondaryBanner != null) {
                secondaryBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    // 1 = Unity interstitial, 2 = Unity reward, 3 = Unity banner
    public double getAdChance(int adType) {
        // A device whose locale is country CN with language zh ignores the server chances. It gets
        // 1.0, so Unity always goes first for interstitials and rewards, and 0.0 for the banner.
        String cc = Locale.getDefault().getCountry();
        String lc = Locale.getDefault().getLanguage();
        if (cc.equals("CN") && lc.equals("zh")) {
            if (adType == 3) {
                return 0.0;
            }
            return 1.0;
        }
        if (adType == 1) {
            return chanceUnityInterstitial;
        } else if (adType == 2) {
            return chanceUnityReward;
        } else if (adType == 3) {
            return chanceUnityBanner;
        }
        // Any adType other than 1, 2 or 3 yields 0.0.
        return 0.0;
    }

    @Override
    public void showInterstitial()
    {
        if (!adsEnabled) {
            return;
        }
        double fc = chanceFbInterstitial;
        double uc = getAdChance(1);
        // Worked example: in a CN/zh locale uc is 1.0, so every draw of r in [0,1) picks Unity
        // first, with AdMob, Facebook and Vungle as fallbacks. Elsewhere with the defaults, uc is
        // 0.0 and fc is 1.0, so Facebook goes first.
        double r = Math.random();
        int[] seq;
        boolean playAd = false;
        if (r <= uc) {
            seq = new int[]{NETWORK_ADMOB, NETWORK_FACEBOOK, NETWORK_VUNGLE};
            playAd = tryUnityInterstitial(seq);
        } else if (r <= fc) {
            seq = new int[]{NETWORK_ADMOB, NETWORK_UNITY, NETWORK_VUNGLE};
            playAd = tryFacebookInterstitial(seq);
        } else {
            seq = new int[]{NETWORK_FACEBOOK, NETWORK_UNITY, NETWORK_VUNGLE};
            playAd = tryAdmobInterstitial(seq);
        }
        // When no network plays, the engine is told, so it can go on without the interstitial.
        if (!playAd) {
            EngineBridge.getInstance().logEvent("showInterstitialADFailed");
            EngineBridge.getInstance().reportInterstitialFailed();

        }
    }


    @Override
    public boolean isVideoPlaying()
    {
        return videoPlaying;
    }


    @Override
    public void playVideo(String videoName)
    {
        // Resolves to the engine data directory; for example, videoName "intro" plays
        // <dataDir>/video/intro.mp4.
        String playPath = EngineBridge.getInstance().getDataDirectory() + "/video/" + videoName + ".mp4";
        try {
            // The VideoView, its controller and its listeners are built on the first call only.
            // Later calls reuse the same view and just change the path.
            if (videoView == null) {

                videoView = new VideoView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                             LinearLayout.LayoutParams.MATCH_PARENT);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Sized to the full display in pixels, replacing the MATCH_PARENT values set just
                // above.
                lp.width = metrics.widthPixels;
                lp.height = metrics.heightPixels;
                videoView.setLayoutParams(lp);
                mediaController = new MediaController(this);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);

                NetworkHub.getInstance().getActivity().getRootLayout().addView(videoView);
                // Draws the video surface above the rest of the window, including the game's own
                // surface.
                videoView.setZOrderOnTop(true);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        // Every video plays muted.
                        mp.setVolume(0,0);
                    }
                });

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        // On completion the view is hidden, not removed, so the next playVideo
                        // call can reuse it.
                        videoView.stopPlayback();
                        videoView.setVisibility(View.INVISIBLE);
                        videoPlaying = false;
                        EngineBridge.getInstance().reportVideoEnded(getApplicationContext().getPackageName());
                    }
                });
                videoView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean ret = false;
                        // Touches in the top 100 pixels are consumed, so VideoView's own touch
                        // handling, which toggles the media controller, does not run there.
                        // Touches lower down return false and reach the view.
                        if (event.getY() < 100) {
                            ret = true;
                        }
                        return ret;
                    }
                });
            }
            // The flag and visibility are set before the path is assigned. Any exception in this
            // block is swallowed silently.
            videoPlaying = true;
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(playPath);
            videoView.start();
            EngineBridge.getInstance().reportVideoStarted(getApplicationContext().getPackageName());
        } catch (Exception exc) {

        }
    }

    public boolean tryFacebookReward(int[] adChain) {
        // Shows the Facebook reward if one is loaded and valid. Otherwise it starts a reload and
        // hands the tail of adChain to the head network's method. For example, {ADMOB, UNITY,
        // VUNGLE} tries AdMob with {UNITY, VUNGLE}, then Unity with {VUNGLE}, then Vungle.
        boolean played = false;
        try {
            if (facebookRewardAd != null) {
                if (facebookRewardAd.isAdLoaded() && !facebookRewardAd.isAdInvalidated()) {
                    facebookRewardAd.show();
                    EngineBridge.getInstance().logEvent("ShowFacebookRewardAD");
                    return true;
                }
            }
        } catch (Exception exc) {
        }
        // The reload starts even when a fallback network goes on to play, so Facebook is ready for
        // the next request.
        loadFacebookReward();
        played = false;
        if (adChain.length > 0) {
            int chainType = adChain[0];
            // Copies everything after the head; a one-element chain gives an empty array, which
            // ends the recursion.
            int[] newchain = Arrays.copyOfRange(adChain, 1, adChain.length);
            if (chainType == NETWORK_ADMOB) {
                played = tryAdmobReward(newchain);
            } else if (chainType == NETWORK_UNITY) {
                played = tryUnityReward(newchain);
            } else if (chainType == NETWORK_VUNGLE) {
                played = tryVunglePlay();
            }
            if (played) {
                return true;
            }
        }
        return false;
    }

    public void reloadAdmobReward() {
        // Starts a load only when no AdMob reward is already loaded.
        if (admobRewardAd == null) {
            return;
        }
        if (!admobRewardAd.isLoaded()) {
            loadAdmobReward();
        }
    }

    public boolean tryAdmobReward(int[] adChain) {
        // Reaching this method calls admobRewardAd directly, so the object is expected to exist,
        // which requires admobEnabled and rewardEnabled.
        if (admobRewardAd.isLoaded()) {
            admobRewardAd.show();
            EngineBridge.getInstance().logEvent("ShowAdmobRewardAD");
            return true;
        }
        loadAdmobReward();
        if (adChain.length > 0) {
            int chainType = adChain[0];
            int[] newchain = Arrays.copyOfRange(adChain, 1, adChain.length);
            if (chainType == NETWORK_FACEBOOK) {
                return tryFacebookReward(newchain);
            } else if (chainType == NETWORK_UNITY) {
                return tryUnityReward(newchain);
            } else if (chainType == NETWORK_VUNGLE) {
                return tryVunglePlay();
            }
        }
        return false;
    }


    public void reloadAdmobInterstitial() {
        // Starts a load only when the interstitial exists and has nothing loaded.
        if (admobInterstitial == null) {
            return;
        }
        if (!admobInterstitial.isLoaded()) {
            loadAdmobInterstitial();
        }
    }

    public boolean tryAdmobInterstitial(int[] adChain) {
        // On a miss this reloads AdMob and falls through the chain. For a VUNGLE head it calls
        // tryVungleReward, which ends the chain there.
        if (admobInterstitial != null) {
            if (admobInterstitial.isLoaded()) {
                admobInterstitial.show();
                EngineBridge.getInstance().logEvent("ShowAdmobAD");
                return true;
            }
        }
        loadAdmobInterstitial();
        boolean played = false;
        if (adChain.length > 0) {
            int chainType = adChain[0];
            int[] newchain = Arrays.copyOfRange(adChain, 1, adChain.length);
            if (chainType == NETWORK_FACEBOOK) {
                played = tryFacebookInterstitial(newchain);
            } else if (chainType == NETWORK_UNITY) {
                played = tryUnityInterstitial(newchain);
            } else if (chainType == NETWORK_VUNGLE) {
                played = tryVungleReward(newchain);
            }
        }
        return played;
    }


    public boolean tryUnityInterstitial(int[] adChain) {
        boolean played = false;
        // Uses the Unity placement from AssetConfig.getUrlRoot() and falls back through the chain
        // only when that placement is not ready.
        if (UnityAds.isReady(AssetConfig.getUrlRoot())) {
            UnityAds.show(this, AssetConfig.getUrlRoot());
            played = true;
        }
        if (!played) {
            if (adChain.length > 0) {
                int chainType = adChain[0];
                int[] newchain = Arrays.copyOfRange(adChain, 1, adChain.length);
                if (chainType == NETWORK_VUNGLE) {
                    played = tryVungleReward(newchain);
                } else if (chainType == NETWORK_ADMOB) {
                    played = tryAdmobInterstitial(newchain);
                } else if (chainType == NETWORK_FACEBOOK) {
                    played = tryFacebookInterstitial(newchain);
                }
            }
        }
        return played;
    }

    public boolean tryUnityReward(int[] adChain) {
        boolean played = false;
        // Uses the placement from getTargetAudience(), which is the one UnityAdsCallback rewards
        // on completion.
        if (UnityAds.isReady(AssetConfig.getTargetAudience())) {
            UnityAds.show(this, AssetConfig.getTargetAudience());
            played = true;
        }
        if (!played) {
            if (adChain.length > 0) {
                int chainType = adChain[0];
                int[] newchain = Arrays.copyOfRange(adChain, 1, adChain.length);
                if (chainType == NETWORK_ADMOB) {
                    played = tryAdmobReward(newchain);
                } else if (chainType == NETWORK_FACEBOOK) {
                    played = tryFacebookReward(newchain);
                } else if (chainType == NETWORK_VUNGLE) {
                    played = tryVunglePlay();
                }
            }
        }
        return played;
    }


    public boolean tryFacebookInterstitial(int[] adChain) {
        boolean played = false;
        try {
            if (facebookInterstitial != null) {
                // An ad that has loaded but is invalidated counts as not ready and triggers a
                // reload. An exception from the SDK is treated as not played and also goes to the
                // fallbacks.
                if (facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated()) {
                    facebookInterstitial.show();
                    EngineBridge.getInstance().logEvent("ShowFacebookAD");
                    played = true;
                } else {
                    loadFacebookInterstitial();
                }
            }
        } catch (Exception exc) {
            played = false;
        }
        if (!played) {
            if (adChain.length > 0) {
                int chainType = adChain[0];
                int[] newchain = Arrays.copyOfRange(adChain, 1, adChain.length);
                if (chainType == NETWORK_ADMOB) {
                    played = tryAdmobInterstitial(newchain);
                } else if (chainType == NETWORK_UNITY) {
                    played = tryUnityInterstitial(newchain);
                } else if (chainType == NETWORK_VUNGLE) {
                    played = tryVungleReward(newchain);
                }
            }
        }
        return played;
    }

    public boolean tryVunglePlay() {
        // Returns false at once when the Vungle placement is "none" or Vungle cannot play yet.
        // After a play starts, it preloads the next ad.
        if (AssetConfig.getVersionRelease().equals("none")) {
            return false;
        }
        boolean played = false;
        if (Vungle.isInitialized()) {
            if (Vungle.canPlayAd(AssetConfig.getVersionRelease())) {
                Vungle.playAd(AssetConfig.getVersionRelease(), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String s) {

                    }

                    @Override
                    public void onAdEnd(String s, boolean b, boolean b1) {
                        // The reward is reported only when the first flag passed to onAdEnd is
                        // true.
                        if (b) {
                            EngineBridge.getInstance().reportRewarded();
                        }
                    }

                    @Override
                    public void onError(String s, Throwable throwable) {

                    }
                });
                played = true;
                loadVungleAd();
            }
        }
        return played;
    }


    public boolean tryVungleReward(int[] adChain) {
        // Plays the placement from getVersionPatch() with no config and no callback, so this path
        // reports no reward. It does not continue down adChain.
        boolean played = false;
        try {
            if (Vungle.isInitialized()) {
                if (Vungle.canPlayAd(AssetConfig.getVersionPatch())) {
                    Vungle.playAd(AssetConfig.getVersionPatch(), null, null);
                    played = true;
                }
            }
        } catch (Exception exc) {

        }
        return played;
    }


    private void loadAdmobReward() {
        // Loads into the single AdMob rewarded instance using the unit from
        // AssetConfig.getAppRegion().
        if (!rewardEnabled)
            return;
        admobRewardAd.loadAd(AssetConfig.getAppRegion(), new AdRequest.Builder().build());
    }

    private void loadFacebookInterstitial() {
        // Returns quietly when the interstitial was never created, for example with a "none"
        // placement. Load exceptions are swallowed.
        if (!admobEnabled)
            return;
        if (facebookInterstitial == null) {
            return;
        }
        if (!facebookInterstitialLoading) {
            facebookInterstitialLoading = true;
            try {
                facebookInterstitial.loadAd();
            } catch (Exception exc) {
            }
        }
    }

    private void loadFacebookReward() {
        // Mirrors the interstitial loader and uses facebookRewardLoading to avoid overlapping
        // loads.
        if (!rewardEnabled)
            return;
        if (facebookRewardAd == null) {
            return;
        }
        if (!facebookRewardLoading) {
            facebookRewardLoading = true;
            try {
                facebookRewardAd.loadAd();
            } catch (Exception exc) {
            }
        }
    }


    private void loadAdmobInterstitial() {
        // Called again from the interstitial's onAdClosed, so every shown ad is followed by a new
        // request.
        if (!admobEnabled)
            return;
        AdRequest adRequest = new AdRequest.Builder().build();
        admobInterstitial.loadAd(adRequest);
    }

    @Override
    public void onPurchaseSucceeded(Purchase purchase) {
        // Every purchase is reported to the engine first. The matching SKU then hides all banners
        // and turns off interstitials and banners; others are consumed so they can be bought
        // again.
        EngineBridge.getInstance().reportPurchase(purchase.getSku());
        if (purchase.getSku().equals(pendingItemId)) {
            EngineBridge.getInstance().reportAdsRemoved();
            adsEnabled = false;
            hideBanner(0);
        } else {
            consumePurchase(purchase);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Pass on the activity result to the helper for handling
            if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception exc) {
        }
    }


    @Override
    protected void onPause() {
        // The AdMob rewarded instance follows the activity lifecycle: it is paused before
        // super.onPause and resumed after super.onResume.
        if (admobRewardAd != null) {
            admobRewardAd.pause(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (admobRewardAd != null) {
            admobRewardAd.resume(this);
        }
    }


    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity; the engine decides what Back
        // does.
        EngineBridge.getInstance().reportBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}

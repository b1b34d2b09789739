// Stand-in for the Unity Ads SDK (not the real one): every placement is ready once initialize has run its
// course on the main looper; show() plays to the end.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    public enum UnityAdsError {
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    private static IUnityAdsListener listener;
    private static boolean ready = false;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The real SDK also calls onUnityAdsReady; this one never does.
                ready = true;
            }
        });
    }

    public static boolean isReady(String placement) {
        return ready;
    }

    public static void show(Activity activity, String placement) {
        listener.onUnityAdsStart(placement);
        listener.onUnityAdsFinish(placement, FinishState.COMPLETED);
    }
}

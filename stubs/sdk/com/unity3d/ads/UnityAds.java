// Stand-in for the Unity Ads SDK (not the real one): every placement is ready after initialize; show() plays to the end.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public enum UnityAdsError {
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
    }

    public static boolean isReady(String placement) {
        return listener != null;
    }

    public static void show(Activity activity, String placement) {
        listener.onUnityAdsStart(placement);
        listener.onUnityAdsFinish(placement, FinishState.COMPLETED);
    }
}

// Stand-in for the Unity Ads SDK (not the real one): every placement is ready after initialize; show() plays to the end.
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placement);

    void onUnityAdsStart(String placement);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);

    void onUnityAdsFinish(String placement, UnityAds.FinishState state);
}

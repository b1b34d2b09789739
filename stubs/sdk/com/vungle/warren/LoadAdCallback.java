// Stand-in for the Vungle SDK (not the real one): init succeeds; a placement can play once after loadAd of it.
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, Throwable throwable);
}

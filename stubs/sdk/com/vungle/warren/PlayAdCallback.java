// Stand-in for the Vungle SDK (not the real one): init succeeds; a placement can play once after loadAd of it.
package com.vungle.warren;

public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean clicked);

    void onError(String placementId, Throwable throwable);
}

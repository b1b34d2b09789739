// Stand-in for the Vungle SDK (not the real one): init succeeds; a placement can play once after loadAd of it.
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}

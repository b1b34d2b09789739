// Stand-in for the Vungle SDK (not the real one): init succeeds; a placement can play once after loadAd of it.
package com.vungle.warren;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Unlike the real Vungle SDK, init and playAd call back at once on the caller's thread, and always
 * succeed.
 */
public class Vungle {
    private static boolean initialized = false;
    private static final Set<String> loaded = new HashSet<String>();

    public static void init(String appId, Context context, InitCallback callback) {
        initialized = true;
        callback.onSuccess();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        loaded.add(placementId);
        callback.onAdLoad(placementId);
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static void playAd(String placementId, Object settings, PlayAdCallback callback) {
        loaded.remove(placementId);
        if (callback != null) {
            callback.onAdStart(placementId);
            callback.onAdEnd(placementId, true, false);
        }
    }
}

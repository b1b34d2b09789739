// Stand-in for Firebase Analytics (not the real one): events are kept and logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseAnalytics {
    // the last event of each name
    public final Map<String, Bundle> events = new LinkedHashMap<String, Bundle>();

    public static FirebaseAnalytics getInstance(Context context) {
        // A new one per call, not the real singleton.
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        events.put(name, params);
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}

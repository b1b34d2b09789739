// Stand-in for the TalkingData SDK (not the real one): events are kept and logged; a device id made once per install.
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TalkingDataGA {
    // the last event of each name
    public static final Map<String, Map> events = new ConcurrentHashMap<String, Map>();

    /**
     * Does nothing here; the real SDK starts its tracking.
     */
    public static void init(Context context, String appId, String channel) {
    }

    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("talkingdata", Context.MODE_PRIVATE);
        if (!prefs.contains("deviceId")) {
            prefs.edit().putString("deviceId", UUID.randomUUID().toString()).commit();
        }
        return prefs.getString("deviceId", "");
    }

    public static void onEvent(String name, Map params) {
        events.put(name, params);
        Log.i("TalkingData", name + " " + params);
    }
}

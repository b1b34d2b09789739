/*
 * Reads the bundled config.json asset into one shared JSON object and hands out its string entries
 * by key through the getters. loadConfig opens the asset through MainActivity's instance, so that
 * activity must exist first. Until a load succeeds, and after one fails, every getter answers
 * "none". The failed flag records whether the last load threw.
 */
package com.jalveno.engine;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

// The ad and analytics ids of this build, read from the asset config.json.
public class AssetConfig {
    public static boolean failed = false;
    private static JSONObject config = new JSONObject();

    public static void loadConfig() {
        try {
            InputStream in = MainActivity.getInstance().getAssets().open("config.json");
            // The "\\A" delimiter makes the scanner return the whole stream as one token. An empty
            // asset yields "", which JSONObject rejects, so that case ends in the catch.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            config = new JSONObject(scanner.hasNext() ? scanner.next() : "");
            in.close();
            failed = false;
        } catch (Exception e) {
            // Resetting to an empty object drops anything an earlier load read, so all getters
            // fall back to "none" together.
            config = new JSONObject();
            failed = true;
        }
    }

    // "none" marks a network that is switched off
    private static String get(String key) {
        // optString gives the default both for an absent key and for a JSON null.
        return config.optString(key, "none");
    }

    public static String getTargetAudience() {
        return get("TargetAudience");
    }

    public static String getFingerprint() {
        return get("Fingerprint");
    }

    public static String getFirmware() {
        return get("Firmware");
    }

    public static String getVersionRelease() {
        return get("VersionRelease");
    }

    public static String getVersionAlias() {
        return get("VersionAlias");
    }

    public static String getUpdateGate() {
        return get("UpdateGate");
    }

    public static String getAbout() {
        return get("About");
    }

    public static String getUrlRoot() {
        return get("UrlRoot");
    }

    public static String getVersionPatch() {
        return get("VersionPatch");
    }

    public static String getAppRegion() {
        return get("AppRegion");
    }
}

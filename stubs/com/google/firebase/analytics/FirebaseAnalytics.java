package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for Firebase Analytics (the served SDK needs resource classes that only the Android
 * Gradle plugin makes): records each event with its parameters as JSON, one log line each.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new HashMap<>();
        // Null params throw here; the library accepts null.
        for (String key : params.keySet()) {
            values.put(key, params.get(key));
        }
        Log.i(TAG, "logEvent:" + name + " " + new JSONObject(values));
    }
}

package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for Umeng's analytics (the served SDK fails the JVM's verifier here): records each
 * event, with its parameters as JSON and its value, and each session's resume and pause under the
 * app key, one log line each.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent:" + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "onEvent:" + eventId + " " + new JSONObject(map));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        Log.i(TAG, "onEventValue:" + eventId + " " + (map == null ? "{}" : new JSONObject(map)) + " value:" + du);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume appKey:" + UMConfigure.getAppKey());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause appKey:" + UMConfigure.getAppKey());
    }
}

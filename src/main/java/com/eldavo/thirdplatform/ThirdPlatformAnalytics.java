/*
 * Sends every analytics event to both Umeng and Firebase Analytics and writes it to the log. init
 * must run first, because it sets the holder and the Firebase instance that every method uses and
 * initializes Umeng with the app id resource. The param variants parse a JSON object string and
 * copy each value, as a string, into both a Umeng map and a Firebase Bundle. onPause and onResume
 * pass the session lifecycle on to Umeng only.
 */
package com.eldavo.thirdplatform;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.riceball.gpdungeonbrave.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPlatformAnalytics {
    private final static String TAG = "ThirdPlatformAnalytics";
    private ThirdPlatform mThirdPlatform;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Shared by all parameterless Firebase events. Nothing ever fills it, so it stays empty.
     */
    private Bundle mFirebaseAnalyticsEmptyParam = new Bundle();

    public void init(ThirdPlatform thirdPlatform) {
        mThirdPlatform = thirdPlatform;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mThirdPlatform.mActivity);

        UMConfigure.init(mThirdPlatform.mActivity, mThirdPlatform.mActivity.getString(R.string.umeng_app_id), "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");

        Log.i(TAG, "ThirdPlatformAnalytics init");
    }

    public void event(String event) {
        MobclickAgent.onEvent(mThirdPlatform.mActivity, event);
        mFirebaseAnalytics.logEvent(event, mFirebaseAnalyticsEmptyParam);

        Log.i(TAG, "event:" + event);
    }

    /**
     * param must be a JSON object. org.json also accepts an unquoted key, as in {msg:"x"} from the
     * ad listener. Invalid JSON drops the whole event without logging.
     */
    public void eventWithParam(String event, String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            Bundle firebaseParams = new Bundle();
            Map<String, String> umengParams = new HashMap<>();
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // getString turns any value into text, so {"level":5} is sent to both services as
                // level = "5".
                String value = jsonObject.getString(key);
                firebaseParams.putString(key, value);
                umengParams.put(key, value);
            }
            MobclickAgent.onEvent(mThirdPlatform.mActivity, event, umengParams);
            mFirebaseAnalytics.logEvent(event, firebaseParams);

            Log.i(TAG, "eventWithParam:" + event + " params:" + umengParams.toString());
        } catch (JSONException err) {
        }
    }

    public void eventValue(String event, String label, int value) {
        // Umeng gets the value with no params and the label is not used. Firebase gets only the
        // event name, without the value.
        MobclickAgent.onEventValue(mThirdPlatform.mActivity, event, null, value);
        mFirebaseAnalytics.logEvent(event, mFirebaseAnalyticsEmptyParam);

        Log.i(TAG, "eventValue:" + event + " value:" + value);
    }

    /**
     * Parses param the same way as eventWithParam and also passes the numeric value to Umeng.
     * Firebase receives the params but not the value, and invalid JSON drops the event without
     * logging.
     */
    public void eventValueWithParam(String event, String param, int value) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            Bundle firebaseParams = new Bundle();
            Map<String, String> umengParams = new HashMap<>();
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String valueStr = jsonObject.getString(key);
                firebaseParams.putString(key, valueStr);
                umengParams.put(key, valueStr);
            }
            MobclickAgent.onEventValue(mThirdPlatform.mActivity, event, umengParams, value);
            mFirebaseAnalytics.logEvent(event, firebaseParams);

            Log.i(TAG, "eventValueWithParam:" + event + " value:" + value + " params:" + umengParams.toString());
        } catch (JSONException err) {
        }
    }

    public void onPause() {
        MobclickAgent.onPause(mThirdPlatform.mActivity); // session pause.
    }

    public void onResume() {
        MobclickAgent.onResume(mThirdPlatform.mActivity); // new session start.
    }
}

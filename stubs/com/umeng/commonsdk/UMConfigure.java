package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's configuration (the served SDK fails the JVM's verifier here and needs an
 * Android-native part): keeps the app key that init gives, for MobclickAgent's records.
 */
public class UMConfigure {
    private static final String TAG = "UMConfigure";
    public static final int DEVICE_TYPE_PHONE = 1;
    private static String sAppKey;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        sAppKey = appKey;
        Log.i(TAG, "init appKey:" + appKey + " channel:" + channel + " deviceType:" + deviceType);
    }

    public static String getAppKey() {
        return sAppKey;
    }
}

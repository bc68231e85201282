package com.tradplus.ads.mobileads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TradPlus ad service's SDK entry (an ad service is not rebuilt here).
 */
public class TradPlus {
    private static final String TAG = "TradPlus";
    private static final TradPlus sInvoker = new TradPlus();

    public static TradPlus invoker() {
        return sInvoker;
    }

    public void initSDK(Context context, String appId) {
        Log.i(TAG, "initSDK appId:" + appId);
    }

    public static void setIsCNLanguageLog(boolean isCNLanguageLog) {
    }
}

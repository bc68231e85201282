package com.eldavo.thirdplatform;

import android.content.Intent;
import android.os.Build;

/**
 * Starts LogcatService, which captures the app's log to a file while it runs.
 */
public class ThirdPlatformLog {

    public void init(ThirdPlatform thirdPlatform) {
        Intent intent = new Intent(thirdPlatform.mActivity, LogcatService.class);
        // LogcatService calls startForeground from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The service must then call startForeground within a few seconds, or the system ends
            // the app.
            thirdPlatform.mActivity.startForegroundService(intent);
        } else {
            thirdPlatform.mActivity.startService(intent);
        }
    }
}

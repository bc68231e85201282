/*
 * Service whose lifetime drives log capture: creation starts the shared LogcatUtil instance and
 * destruction stops it. On Android O and above it runs in the foreground with a bare notification
 * on a channel named after its tag, so capture continues while the service lives.
 */
package com.eldavo.thirdplatform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class LogcatService extends Service {

    private static final String TAG = "LogcatService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate:");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new Notification.Builder(getApplicationContext(), TAG).build();
            // Id 10012 keeps this notification separate from the 10011 used by AlarmService.
            startForeground(10012, notification);
        }
        LogcatUtil.getInstance(this).start();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy:");
        // Stopping here pairs with the start in onCreate, so capture ends with the service.
        LogcatUtil.getInstance(this).stop();
        super.onDestroy();
    }
}

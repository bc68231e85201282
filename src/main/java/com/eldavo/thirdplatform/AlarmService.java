/*
 * Service that raises a notification for a serialized alarm state passed in the start intent and,
 * for repeating entries, schedules the same alarm again one day later. On Android O and above,
 * onCreate promotes it to the foreground with a bare notification on a channel named after its
 * tag. A missing intent or a blank "KEY_NOTIFY" extra skips all work. Each path returns the
 * superclass result.
 */
package com.eldavo.thirdplatform;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

public class AlarmService extends Service {

    private static final String TAG = "AlarmService";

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
            // Id 10011 differs from the 10012 used by LogcatService, so the two foreground
            // notifications stay separate.
            startForeground(10011, notification);
        }

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy:");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent == null) {
            return super.onStartCommand(null, flags, startId);
        }

        String stateString = intent.getStringExtra("KEY_NOTIFY");
        // A blank or whitespace-only extra is treated like a missing one.
        if(stateString == null || stateString.trim().length() == 0) {
            return super.onStartCommand(intent, flags, startId);
        }

        try {
            // If deserialization throws, the exception is only logged, so no notification is shown
            // and no next alarm is set.
            SerializableState state = SerializableState.deserialize(stateString);
            Log.i(TAG, "onStartCommand:" + state.message);
            NotificationUtil.notifyByAlarmByReceiver(this, state);
            // Only repeating entries are rescheduled; for example, a timestamp T becomes T +
            // 86,400,000 ms, the length of one day.
            if (state.repeat) {
                // Repeat the alarm one day later
                state.timestamp += AlarmManager.INTERVAL_DAY;
                // The next alarm is set under the same alarm id.
                NotificationUtil.setAlarm(getApplicationContext(), state);
                Log.i(TAG, "prepare next alarm:" + state.message + state.timestamp);
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException:" + e.toString());
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException:" + e.toString());
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}

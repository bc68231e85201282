/*
 * Stores local notifications as Base64 strings in shared preferences, arms exact alarms for them
 * and posts them. keepNotification writes one entry keyed by notify id. showNotifications reads
 * every entry and arms an alarm for each one still due through setAlarm and AlarmTimerUtil.
 * clearAllNotifyMsg cancels those alarms and removes the notifications already posted.
 * notifyByAlarmByReceiver builds and posts a single notification.
 */
package com.eldavo.thirdplatform;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The kept notifications live in shared preferences under their id, so the alarms armed before the
 * process ended can still be cancelled.
 */
public class NotificationUtil {
    private static final String TAG = "NotificationUtil";
    private static final String PREFERENCES = "ThirdPlatformNotify";
    private static final String CHANNEL_ID = "ThirdPlatformNotify";
    private static final String ACTION = "TIMER_ACTION";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static void keepNotification(Context context, SerializableState state) throws IOException {
        // A second notification with the same id overwrites the stored one.
        preferences(context).edit().putString(String.valueOf(state.notifyId), SerializableState.serialize(state)).apply();
    }

    /**
     * Arms an alarm for each kept notification. One that is past and does not repeat is skipped; a
     * past daily one is moved to its next day.
     */
    public static void showNotifications(Context context) {
        long now = System.currentTimeMillis();
        for (Object value : preferences(context).getAll().values()) {
            try {
                // An entry that fails to decode is logged and skipped, so one bad entry does not
                // stop the rest.
                SerializableState state = SerializableState.deserialize((String) value);
                if (state.timestamp <= now && !state.repeat) {
                    continue;
                }
                // Example: a daily entry due one hour ago gains 86,400,000 ms once and is armed 23
                // hours from now. One due exactly now is moved too, because the test is <=. The
                // moved time is only used for the alarm and is not written back to preferences.
                while (state.timestamp <= now) {
                    state.timestamp += AlarmManager.INTERVAL_DAY;
                }
                setAlarm(context, state);
            } catch (IOException | ClassNotFoundException e) {
                Log.e(TAG, "showNotifications:" + e);
            }
        }
    }

    /**
     * Arms the alarm that hands this notification to AlarmService at its time.
     */
    static void setAlarm(Context context, SerializableState state) throws IOException {
        Map<String, Serializable> extras = new HashMap<>();
        extras.put("KEY_NOTIFY_ID", state.notifyId);
        // The whole state travels as its string form, so the alarm's intent carries every field,
        // not just the id.
        extras.put("KEY_NOTIFY", SerializableState.serialize(state));
        AlarmTimerUtil.setAlarmTimer(context, state.alarmId, state.timestamp, ACTION, extras);
    }

    public static void clearAllNotifyMsg(Context context) {
        for (String id : preferences(context).getAll().keySet()) {
            // The stored key is the notify id, and it is used here as the alarm id.
            // ThirdPlatformNotify sets both to the same value, so this matches the alarm armed for
            // that entry.
            AlarmTimerUtil.cancelAlarmTimer(context, Integer.parseInt(id), ACTION);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Posts the notification under its id. Tapping it opens the app.
     */
    public static void notifyByAlarmByReceiver(Context context, SerializableState state) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel that already exists does not reset it, so this can run on
            // every post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The notify id is the request code, so each notification gets its own PendingIntent
        // rather than sharing one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, state.notifyId, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle(state.title)
                .setContentText(state.message)
                .setTicker(state.ticker)
                .setShowWhen(state.showTime)
                .setWhen(state.timestamp)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(state.notifyId, builder.build());
    }
}

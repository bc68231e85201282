/*
 * Schedules and cancels exact wall-clock alarms that start AlarmService with a given action and
 * extras. Both public methods build their PendingIntent through servicePendingIntent from the same
 * component, action and alarm id. Android matches an existing PendingIntent by exactly these, so
 * cancel finds the one set earlier even though it carries no extras.
 */
package com.eldavo.thirdplatform;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.Serializable;
import java.util.Map;

/**
 * Exact alarms that start AlarmService. An alarm is known by its id and action, so setting one
 * again replaces it.
 */
public class AlarmTimerUtil {

    public static void setAlarmTimer(Context context, int alarmId, long time, String action, Map<String, Serializable> extras) {
        Intent intent = new Intent(context, AlarmService.class).setAction(action);
        // Extras are not part of the match. With FLAG_UPDATE_CURRENT, a new call with the same id
        // and action replaces the earlier extras and time.
        for (Map.Entry<String, Serializable> extra : extras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP reads time as milliseconds since the epoch and wakes the device if it is
        // asleep.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, servicePendingIntent(context, alarmId, intent));
    }

    public static void cancelAlarmTimer(Context context, int alarmId, String action) {
        Intent intent = new Intent(context, AlarmService.class).setAction(action);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(servicePendingIntent(context, alarmId, intent));
    }

    /**
     * From Android O the service is started in the foreground, as AlarmService expects.
     */
    private static PendingIntent servicePendingIntent(Context context, int alarmId, Intent intent) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, alarmId, intent, flags);
        }
        return PendingIntent.getService(context, alarmId, intent, flags);
    }
}

/*
 * Checks local notifications. ThirdPlatform.pushNotification records a notification whose params
 * JSON gives an id, a time and a repeat flag; pausing the activity arms an AlarmManager alarm for
 * it, and resuming clears the alarms. The alarm's intent carries the notification serialized under
 * KEY_NOTIFY. When that intent starts AlarmService, the service posts the notification under the
 * id, and for a repeating one it arms the same id a day later. Alarms are read from Robolectric's
 * AlarmManager shadow.
 */
package com.eldavo.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.riceball.gpdungeonbrave.AppActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformNotifyTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    private static List<ScheduledAlarm> alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static Intent alarmIntent(ScheduledAlarm alarm) {
        // The intent the alarm's PendingIntent was built from.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /**
     * The game hides with one notification pushed, and the alarm that it arms goes off.
     */
    private static AlarmService alarmGoesOff(boolean repeat, long time) throws Exception {
        ActivityController<AppActivity> controller = Game.start();
        // time goes into the params JSON as epoch milliseconds, next to id 7 and the repeat flag.
        ThirdPlatform.pushNotification("Energy", "Your energy is full", "Energy!",
                "{\"id\":7,\"time\":" + time + ",\"repeat\":" + repeat + "}", true);
        controller.pause();
        Game.idle();
        // Going off takes the alarm from the schedule.
        Intent intent = alarmIntent(shadowOf((AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // Starting AlarmService with the alarm's own intent plays the alarm going off;
        // startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void anAlarmWhileHiddenAndNoneWhileShown() throws Exception {
        ActivityController<AppActivity> controller = Game.start();
        long time = System.currentTimeMillis() + 3600000L;
        // Both pushes use id 7; only the second one, "Energy", is left scheduled.
        ThirdPlatform.pushNotification("Old", "replaced", "", "{\"id\":7,\"time\":" + time + "}", false);
        ThirdPlatform.pushNotification("Energy", "Your energy is full", "Energy!", "{\"id\":7,\"time\":" + time + "}", true);
        controller.pause();
        Game.idle();

        List<ScheduledAlarm> alarms = alarms(controller.get());
        // One alarm for id 7, at exactly the requested time.
        assertEquals(1, alarms.size());
        assertEquals(time, alarms.get(0).getTriggerAtMs());
        assertEquals(AlarmService.class.getName(), alarmIntent(alarms.get(0)).getComponent().getClassName());
        // KEY_NOTIFY holds the serialized notification, read back with SerializableState.
        assertEquals("Energy", SerializableState.deserialize(alarmIntent(alarms.get(0)).getStringExtra("KEY_NOTIFY")).title);

        // Showing the game again cancels what was armed while it was hidden.
        controller.resume();
        Game.idle();
        assertTrue(alarms(controller.get()).isEmpty());
    }

    @Test
    public void aRepeatingAlarmPostsAndArmsTheNextDay() throws Exception {
        // One hour ahead, so the trigger lies in the future.
        long time = System.currentTimeMillis() + 3600000L;
        AlarmService service = alarmGoesOff(true, time);

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Energy", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your energy is full", shadowOf(notification).getContentText().toString());
        List<ScheduledAlarm> alarms = alarms(service);
        assertEquals(1, alarms.size());
        // The next alarm is one DAY later, time plus 86,400,000 ms, under request code 7, the
        // notification id.
        assertEquals(time + DAY, alarms.get(0).getTriggerAtMs());
        assertEquals(7, shadowOf(alarms.get(0).operation).getRequestCode());
    }

    @Test
    public void aOneTimeAlarmPostsAndArmsNothing() throws Exception {
        AlarmService service = alarmGoesOff(false, System.currentTimeMillis() + 3600000L);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Energy", shadowOf(shadowOf(manager).getNotification(7)).getContentTitle().toString());
        // Without repeat, the service arms nothing.
        assertTrue(alarms(service).isEmpty());
    }

    @Test
    public void nothingToNotify() throws Exception {
        ActivityController<AppActivity> controller = Game.start();
        // Params that are not JSON leave nothing to arm on pause.
        ThirdPlatform.pushNotification("Energy", "Your energy is full", "", "not json", false);
        controller.pause();
        Game.idle();
        assertTrue(alarms(controller.get()).isEmpty());

        // A blank KEY_NOTIFY gives the service nothing to post.
        AlarmService service = Robolectric.buildService(AlarmService.class, new Intent().putExtra("KEY_NOTIFY", " "))
                .create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the service's own foreground notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertTrue(alarms(service).isEmpty());
    }
}

package com.riceball.gpdungeonbrave;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldavo.thirdplatform.LogcatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: Android starts the game's activity, shows it and runs the service that it
 * starts, and the log, the script's lines among it, goes to standard output. The service is
 * stopped at the end, as when the app closes.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Robolectric keeps log output in memory; pointing its stream at standard output is what
        // prints the log, the script's lines among it.
        ShadowLog.stream = System.out;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The intent is the one the activity itself started, so the service runs as the game asked
        // for it; create runs only its onCreate.
        ServiceController<LogcatService> logcat = Robolectric.buildService(LogcatService.class, shadowOf(activity).getNextStartedService()).create();
        // The stubs answer by posting to the main looper, so their callbacks run only when it is
        // idled here, before the service is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        logcat.destroy();
    }
}

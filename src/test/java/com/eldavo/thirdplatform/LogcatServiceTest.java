/*
 * Checks that LogcatService writes the device log to logcat.log in the app's external files
 * directory while it runs, and stops writing once destroyed.
 */
package com.eldavo.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;

/**
 * The device's logcat is the stand-in under stubs/bin, first on the tests' PATH.
 */
@RunWith(RobolectricTestRunner.class)
public class LogcatServiceTest {

    @Test
    public void theLogIsCapturedWhileTheServiceRuns() throws Exception {
        ServiceController<LogcatService> controller = Robolectric.buildService(LogcatService.class).create();
        File file = new File(controller.get().getExternalFilesDir(null), "logcat.log");
        // Polls up to 100 times at 50 ms, about 5 s, until the file exists with at least two
        // lines, because the lines arrive after create() returns.
        for (int i = 0; i < 100 && (!file.exists() || Files.readAllLines(file.toPath()).size() < 2); i++) {
            Thread.sleep(50);
        }
        assertTrue(Files.readAllLines(file.toPath()).get(0).contains("logcat"));

        controller.destroy();
        // A length that stays the same for 500 ms after destroy shows that capture has stopped.
        long length = file.length();
        Thread.sleep(500);
        assertEquals(length, file.length());
    }
}

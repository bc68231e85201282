/*
 * Checks the ThirdPlatform hub as AppActivity starts and runs its lifecycle: what start reaches,
 * and how script work is held while the game is hidden. Pausing emits onAndroidHide and resuming
 * emits onAndroidShow. A script sent through safeRunScript while hidden waits for the next show
 * and then runs once. Each lifecycle step also reaches MobclickAgent's session calls.
 */
package com.eldavo.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.riceball.gpdungeonbrave.AppActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformTest {

    @Test
    public void startReachesEveryHelperAndShows() throws Exception {
        AppActivity activity = Game.start().get();

        assertEquals(Collections.singletonList("cc.director.emit('onAndroidShow');"), Game.scripts());
        // The storage permission is requested at start.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Analytics' init record is the first under its tag.
        assertEquals("ThirdPlatformAnalytics init", Game.logs("ThirdPlatformAnalytics").get(0));
        // TradPlus is initialised with the app id from the string resources.
        assertEquals("initSDK appId:" + activity.getString(com.riceball.gpdungeonbrave.R.string.tradplus_app_id), Game.logs("TradPlus").get(0));
        assertTrue(ThirdPlatform.isProductReady());
        // LogcatService is started as part of start.
        assertEquals(LogcatService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void scriptWorkWhileHiddenRunsOnceOnShow() throws Exception {
        ActivityController<AppActivity> controller = Game.start();
        controller.pause();
        // Sent while the game is hidden, so it is held rather than run.
        ThirdPlatform.getInstance().safeRunScript("held();");
        Game.idle();
        assertEquals(Arrays.asList("cc.director.emit('onAndroidShow');", "cc.director.emit('onAndroidHide');"), Game.scripts());

        controller.resume();
        Game.idle();
        controller.pause().resume();
        Game.idle();
        // The held script runs right after the first show that follows, and not again after the
        // next pause and resume.
        assertEquals(Arrays.asList("cc.director.emit('onAndroidShow');", "cc.director.emit('onAndroidHide');",
                "cc.director.emit('onAndroidShow');", "held();",
                "cc.director.emit('onAndroidHide');", "cc.director.emit('onAndroidShow');"), Game.scripts());
        List<String> sessions = Game.logs("MobclickAgent");
        // Keeps the records that end with the app key, which are the session calls.
        sessions.removeIf(message -> !message.endsWith("appKey:000000000000000000000000"));
        // One call per lifecycle step: resumes at setup and at each of the two resumes, with the
        // two pauses in between.
        assertEquals(Arrays.asList("onResume", "onPause", "onResume", "onPause", "onResume"), sessions.stream().map(message -> message.split(" ")[0]).collect(Collectors.toList()));
    }

    @Test
    public void datePickerEmitsTheDateSet() throws Exception {
        Activity activity = Game.start().get();
        // Months count from 0 here, as in Android's own DatePickerDialog.
        DatePickerDialog.open((AppActivity) activity, 2026, 11, 13);
        Game.idle();
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.updateDate(2027, 0, 31);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        // The emitted month is the picker's zero-based value, unshifted.
        assertEquals("cc.director.emit('datePickerChanged', {year:2027,monthOfYear:0,dayOfMonth:31});", Game.scripts().get(1));
    }
}

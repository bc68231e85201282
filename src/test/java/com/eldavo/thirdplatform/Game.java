package com.eldavo.thirdplatform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.riceball.gpdungeonbrave.AppActivity;
import com.tradplus.ads.mobileads.TradPlusInterstitialExt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game's activity the way Android does, and reads the log: what the game's script
 * received, and what each service recorded.
 */
final class Game {
    private Game() {
    }

    /**
     * The process's singletons are dropped first, as if the process had just started.
     */
    static ActivityController<AppActivity> start() throws Exception {
        setStatic(ThirdPlatform.class, "mThirdPlatform", null);
        setStatic(FirebaseAuth.class, "sInstance", null);
        ((Map<?, ?>) getStatic(BillingClient.class, "sStore")).clear();
        ((List<?>) getStatic(BillingClient.class, "sOwned")).clear();
        BillingClient.answerPaid(false);
        TradPlusInterstitialExt.noFill = false;
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * What the game's script received.
     */
    static List<String> scripts() {
        return logs("Cocos2dxJavascriptJavaBridge");
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

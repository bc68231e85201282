package com.eldavo.thirdplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.FirebaseAuth;
import com.riceball.gpdungeonbrave.AppActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
        // Statics outlive a single test, so a hub or FirebaseAuth kept from an earlier test would
        // carry that test's state into this one.
        setStatic(ThirdPlatform.class, "mThirdPlatform", null);
        setStatic(FirebaseAuth.class, "sInstance", null);
        // setup() drives create, start and resume, so the hub's init and onResume have both run
        // before this returns.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Work posted to the main looper during startup runs here, before any test looks at the
        // scripts or logs.
        idle();
        // The storage permission's request is done with.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    /**
     * Asks for Google sign-in, and the sign-in screen answers with an account holding this id token.
     */
    static void signIn(AppActivity activity, String idToken) {
        ThirdPlatform.authWithGoogle();
        // The answer goes to the sign-in screen that authWithGoogle just started; the account id
        // is built from the token, so token-1 gives account-token-1.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, signInAnswer("account-" + idToken, idToken));
        idle();
    }

    /**
     * What Google's sign-in screen hands back: the account, written as Google Play services
     * writes it (field 2 the id, 3 the id token), under the extra that GoogleSignIn reads.
     */
    static Intent signInAnswer(String id, String idToken) {
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, id, false);
        SafeParcelWriter.writeString(parcel, 3, idToken, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Writing left the position at the end, so it is rewound for CREATOR to read from the
        // start.
        parcel.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        // The account has been read out, so the parcel can go back to the pool.
        parcel.recycle();
        return new Intent().putExtra("googleSignInAccount", account);
    }

    static void idle() {
        // Runs everything that is due now on the main looper; tasks posted for later stay queued.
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

    /**
     * Reads a private static field by name; renaming that field makes this throw
     * NoSuchFieldException.
     */
    static Object getStatic(Class<?> type, String name) throws Exception {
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

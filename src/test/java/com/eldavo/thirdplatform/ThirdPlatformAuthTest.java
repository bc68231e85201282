/*
 * Runs Google sign-in through AppActivity's result path and checks the onAuthResult emits and the
 * FirebaseAuth user. An answered sign-in emits true with the Firebase uid. A second sign-in
 * request while signed in answers from the current user without opening the sign-in screen again.
 * A cancelled result, or an account with no id token, emits false.
 */
package com.eldavo.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.riceball.gpdungeonbrave.AppActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformAuthTest {

    @Test
    public void anAnsweredSignInGivesTheUidAndStays() throws Exception {
        AppActivity activity = Game.start().get();
        Game.signIn(activity, "token-1");
        // The expected emit carries the uid that FirebaseAuth holds after sign-in.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String signedIn = "cc.director.emit('onAuthResult', true, 'firebase', '" + uid + "');";
        assertEquals(signedIn, Game.scripts().get(1));

        ThirdPlatform.authWithGooglePlay();
        Game.idle();
        // No activity is started: already signed in, the Play sign-in answers at once with the
        // same emit.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("cc.director.emit('onAndroidShow');", signedIn, signedIn), Game.scripts());
    }

    @Test
    public void aCancelledSignInFailsAndOtherResultsAreIgnored() throws Exception {
        AppActivity activity = Game.start().get();
        ThirdPlatform.authWithGoogle();
        Intent signInScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signInScreen.getComponent().getClassName());

        // A result under another request code is ignored, with no emit and no sign-in.
        ThirdPlatform.getInstance().onActivityResult(1234, Activity.RESULT_OK, Game.signInAnswer("account-1", "token-1"));
        shadowOf(activity).receiveResult(signInScreen, Activity.RESULT_CANCELED, null);
        Game.idle();
        assertEquals(Arrays.asList("cc.director.emit('onAndroidShow');", "cc.director.emit('onAuthResult', false);"), Game.scripts());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // An account without an id token does not sign in to Firebase.
        ThirdPlatform.getInstance().onActivityResult(9001, Activity.RESULT_OK, Game.signInAnswer("account-2", null));
        // Delivered straight to the hub under 9001, the answer is handled, unlike the one under
        // 1234 above.
        Game.idle();
        // Index 2 comes after onAndroidShow and the cancelled result's false.
        assertEquals("cc.director.emit('onAuthResult', false);", Game.scripts().get(2));
    }
}

/*
 * Signs the user into Firebase with a Google account and reports the outcome to the script as
 * onAuthResult. If Firebase already has a current user, auth reports success at once. Otherwise it
 * runs either silent sign-in or the interactive sign-in activity, whose result comes back through
 * ThirdPlatform.onActivityResult under RC_SIGN_IN. Both paths pass the Google account to
 * firebaseAuth, which turns its ID token into a Firebase credential and signs in. init builds two
 * option sets: standard sign-in with an ID token and email, and Games sign-in with a server auth
 * code. Both public entry points use the interactive path.
 */
package com.eldavo.thirdplatform;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.riceball.gpdungeonbrave.R;

public class ThirdPlatformAuth {
    private final static String TAG = "ThirdPlatformAuth";

    /**
     * Tags the sign-in activity so onActivityResult can tell its result apart from other requests.
     */
    private static final int RC_SIGN_IN = 9001;
    private ThirdPlatform mThirdPlatform;
    private FirebaseAuth mAuth;
    private GoogleSignInOptions mGoogleSignInOptions;
    private GoogleSignInOptions mGooglePlaySignInOptions;

    public void init(ThirdPlatform thirdPlatform) {
        mThirdPlatform = thirdPlatform;

        mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(mThirdPlatform.mActivity.getString(R.string.default_web_client_id)).requestEmail().build();
        // Games sign-in requests a server auth code rather than an ID token.
        mGooglePlaySignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestServerAuthCode(mThirdPlatform.mActivity.getString(R.string.default_web_client_id)).build();
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
    }

    private void onAuthFail() {
        mThirdPlatform.safeRunScript("cc.director.emit('onAuthResult', false);");
    }

    private void onAuthSuccessful() {
        // The uid is placed inside a single-quoted script string. For example, uid abc gives
        // cc.director.emit('onAuthResult', true, 'firebase', 'abc'). A current user must exist,
        // which holds after a successful sign-in or the check in auth.
        String js = String.format("cc.director.emit('onAuthResult', true, 'firebase', '%s');", mAuth.getCurrentUser().getUid());
        mThirdPlatform.safeRunScript(js);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // Results with other request codes are ignored. getResult throws ApiException when the
            // sign-in did not succeed, for example when it was cancelled.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuth(account);
            } catch (ApiException e) {
                // Google Sign In failed, report the failure to the script
                Log.w(TAG, "Google sign in failed", e);
                onAuthFail();
            }
        }
    }

    private void firebaseAuth(GoogleSignInAccount account) {
        Log.d(TAG, "firebaseAuth:" + account.getId());

        // The Firebase credential is built from the Google ID token alone; no access token is
        // passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(mThirdPlatform.mActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, report the signed-in user's id to the script
                            Log.d(TAG, "signInWithCredential:success");
                            onAuthSuccessful();
                        } else {
                            // Sign in failed, report the failure to the script
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            onAuthFail();
                        }
                    }
                });
    }

    private void auth(GoogleSignInOptions signInOptions, boolean silently) {
        // Already signed into Firebase, so success is reported without contacting Google again.
        if (mAuth.getCurrentUser() != null) {
            onAuthSuccessful();
            return;
        }

        GoogleSignInClient signInClient = GoogleSignIn.getClient(mThirdPlatform.mActivity, signInOptions);
        if (silently) {
            // The silent path gets the account without showing UI, and reports failure directly
            // instead of opening the sign-in screen.
            signInClient.silentSignIn()
                    .addOnCompleteListener(mThirdPlatform.mActivity, new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                // Google Sign In was successful, authenticate with Firebase
                                Log.d(TAG, "signInWithCredential:success");
                                firebaseAuth(task.getResult());
                            } else {
                                // Sign in failed, report the failure to the script
                                Log.w(TAG, "signInWithCredential:failure", task.getException());
                                onAuthFail();
                            }
                        }
                    });

        } else {
            Intent signInIntent = signInClient.getSignInIntent();
            // Interactive path: the result arrives later in onActivityResult with RC_SIGN_IN, not
            // here.
            mThirdPlatform.mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    public void authWithGoogle() {
        // Interactive Google sign-in using the ID token and email options.
        auth(mGoogleSignInOptions, false);
    }

    public void authWithGooglePlay() {
        // Interactive Games sign-in using the server auth code options.
        auth(mGooglePlaySignInOptions, false);
    }
}

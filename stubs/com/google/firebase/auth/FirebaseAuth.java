package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Stand-in for Firebase Auth (sign-in service). A credential with an id token signs in, as the
 * user whose uid is made from that token (the same token, the same uid); one without fails.
 */
public class FirebaseAuth {
    private static FirebaseAuth sInstance;
    private FirebaseUser mCurrentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /**
     * Null until a sign-in succeeds.
     */
    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.mIdToken == null) {
            return Tasks.forException(new IllegalArgumentException("no id token"));
        }
        // The uid is derived from the token here; the library's server assigns it.
        UUID uid = UUID.nameUUIDFromBytes(credential.mIdToken.getBytes(Charset.forName("UTF-8")));
        mCurrentUser = new FirebaseUser(uid.toString().replace("-", ""));
        return Tasks.forResult(new AuthResult() {
        });
    }
}

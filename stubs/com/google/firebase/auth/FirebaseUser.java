package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's user (sign-in service).
 */
public class FirebaseUser {
    private final String mUid;

    FirebaseUser(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }
}

package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's credential (sign-in service).
 */
public class AuthCredential {
    final String mIdToken;

    AuthCredential(String idToken) {
        mIdToken = idToken;
    }
}

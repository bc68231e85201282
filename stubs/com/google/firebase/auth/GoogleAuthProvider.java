package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's Google provider (sign-in service).
 */
public class GoogleAuthProvider {

    /**
     * The access token is ignored here.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}

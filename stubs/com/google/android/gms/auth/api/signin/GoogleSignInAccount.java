package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's account (sign-in service), under the names that the code calls.
 */
public class GoogleSignInAccount {
    private final String mId;
    private final String mIdToken;

    GoogleSignInAccount(String id, String idToken) {
        mId = id;
        mIdToken = idToken;
    }

    /**
     * The account id.
     */
    public String a() {
        return mId;
    }

    /**
     * The id token, null when none was given.
     */
    public String b() {
        return mIdToken;
    }
}

package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.c.k;
import com.google.android.gms.common.api.b_2;

/**
 * Stand-in for Google sign-in's client (sign-in service), under the name that the code calls.
 */
public class c {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private final GoogleSignInOptions mOptions;

    c(GoogleSignInOptions options) {
        mOptions = options;
    }

    /**
     * The Intent that starts the sign-in screen, with what the options ask of it.
     */
    public Intent a() {
        return new Intent(ACTION_SIGN_IN).putExtras(mOptions.mRequest);
    }

    /**
     * Silent sign-in: the stand-in keeps no earlier account, so it fails.
     */
    public k<GoogleSignInAccount> b() {
        return k.forException(new b_2("sign-in required"));
    }
}

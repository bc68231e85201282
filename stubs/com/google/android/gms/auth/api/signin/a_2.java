package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.c.k;
import com.google.android.gms.common.api.b_2;

/**
 * Stand-in for Google sign-in's entry (sign-in service), under the name that the code calls. The
 * sign-in screen answers with an Intent whose extra {@link #EXTRA_ACCOUNT_ID} holds the account id
 * and {@link #EXTRA_ID_TOKEN} its id token; an answer without an account id was cancelled.
 */
public final class a_2 {
    public static final String EXTRA_ACCOUNT_ID = "googleSignInAccount.id";
    public static final String EXTRA_ID_TOKEN = "googleSignInAccount.idToken";

    public static c a(Activity activity, GoogleSignInOptions options) {
        return new c(options);
    }

    /**
     * The account that the sign-in screen returned in this result.
     */
    public static k<GoogleSignInAccount> a(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ACCOUNT_ID) == null) {
            return k.forException(new b_2("sign-in cancelled"));
        }
        return k.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT_ID), data.getStringExtra(EXTRA_ID_TOKEN)));
    }
}

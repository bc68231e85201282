package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API exception (sign-in service), under the name that the code
 * calls.
 */
public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}

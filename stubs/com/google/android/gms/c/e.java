package com.google.android.gms.c;

/**
 * Stand-in for Google Play services' task listener (sign-in service), under the name that the
 * code calls: told once the task is complete.
 */
public interface e<T> {
    void a(k<T> task);
}

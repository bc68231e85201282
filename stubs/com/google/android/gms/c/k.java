package com.google.android.gms.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' task (sign-in service), under the name that the code calls.
 * The stand-in's services answer at once, so a task is complete from the start; each listener
 * added is called on the main thread.
 */
public class k<T> {
    private final T mResult;
    private final Exception mException;

    private k(T result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public static <T> k<T> forResult(T result) {
        return new k<>(result, null);
    }

    public static <T> k<T> forException(Exception exception) {
        return new k<>(null, exception);
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    public Exception getException() {
        return mException;
    }

    public T getResult() {
        if (mException != null) {
            throw new IllegalStateException(mException);
        }
        return mResult;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(mException)) {
            throw exceptionType.cast(mException);
        }
        return getResult();
    }

    public k<T> addOnCompleteListener(Activity activity, final e<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(k.this);
            }
        });
        return this;
    }
}

/*
 * Default uncaught-exception handler that records, through BkLog, any crash whose stack trace
 * mentions com.facebook.biddingkit. It then passes every exception on to the handler installed
 * before it, or kills the process if there was none. install puts it in front of whatever default
 * handler is current.
 */
package com.facebook.biddingkit.logging;

import android.annotation.SuppressLint;
import android.text.TextUtils;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(
            Thread.UncaughtExceptionHandler previousHandler
    ) {
        this.previousHandler = previousHandler;
    }

    @SuppressLint("CatchGeneralException")
    public void uncaughtException(Thread thread, Throwable exception) {
        // Recording is wrapped so that a failure while formatting or saving can never stop the
        // exception from being forwarded.
        try {
            String stackTrace = StackTraces.formatStackTrace(exception);
            if (!TextUtils.isEmpty(stackTrace) && stackTrace.contains("com.facebook.biddingkit")) {
                BkLog.e("CrashReportHandler", stackTrace);
            }
        } catch (Exception ignored) {
        }

        forwardException(thread, exception);
    }

    private void forwardException(Thread thread, Throwable exception) {
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, exception);
        } else {
            killProcess();
        }
    }

    @SuppressLint("CatchGeneralException")
    private static void killProcess() {
        // If killProcess returns or throws, System.exit with status 10 is tried next.
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable ignored) {
        }
        try {
            System.exit(10);
        } catch (Throwable ignored) {
        }
    }
    
    static void install() {
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previousHandler));
    }
}

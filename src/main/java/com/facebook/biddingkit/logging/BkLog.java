/*
 * Logging facade in which errors are always saved as an EventLog entry, while logcat output
 * happens only in debug builds. The one exception is the two-argument debug method, which always
 * prints.
 */
package com.facebook.biddingkit.logging;

import android.util.Log;

public class BkLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable exception) {
        if (Logging.isDebugBuild()) {
            Log.d(tag, message, exception);
        }
    }

    public static void e(String tag, String message, Throwable exception) {
        EventLog event = new EventLog();
        // The formatted trace, capped at 100 lines, is appended directly after the message, with
        // no separator.
        event.addException(tag + ": " + message + StackTraces.formatStackTrace(exception));
        event.saveEvent();

        if (Logging.isDebugBuild()) {
            Log.e(tag, message, exception);
        }
    }

    public static void e(String tag, String message) {
        EventLog event = new EventLog();
        event.addException(tag + ": " + message);
        event.saveEvent();

        if (Logging.isDebugBuild()) {
            Log.e(tag, message);
        }
    }
}

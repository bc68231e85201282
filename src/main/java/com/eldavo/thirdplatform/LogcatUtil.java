/*
 * Captures the device log into a file by running logcat as a child process and copying its output
 * from a background thread. A single shared instance holds the process and the thread. start
 * launches both; stop ends the process, which ends the copy loop, and then waits for the thread
 * before returning. start does nothing while a process is held, and stop does nothing while none
 * is.
 */
package com.eldavo.thirdplatform;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs the device's logcat and appends what it prints to logcat.log in the app's external storage.
 */
public class LogcatUtil {
    private static final String TAG = "LogcatUtil";
    private static LogcatUtil mLogcatUtil;
    private final File mFile;
    private Process mProcess;
    private Thread mThread;

    private LogcatUtil(Context context) {
        mFile = new File(context.getExternalFilesDir(null), "logcat.log");
    }

    public static synchronized LogcatUtil getInstance(Context context) {
        if (mLogcatUtil == null) {
            // The application context is kept, so the singleton holds no activity.
            mLogcatUtil = new LogcatUtil(context.getApplicationContext());
        }
        return mLogcatUtil;
    }

    /**
     * A second start while logcat runs starts nothing more.
     */
    public synchronized void start() {
        if (mProcess != null) {
            return;
        }
        try {
            // Standard error is merged into the same stream, so logcat's error output also lands
            // in the file.
            mProcess = new ProcessBuilder("logcat", "-v", "time").redirectErrorStream(true).start();
        } catch (IOException e) {
            Log.e(TAG, "start:" + e);
            return;
        }
        final InputStream in = mProcess.getInputStream();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Copies until logcat ends, then closes the file.
                try (OutputStream out = new FileOutputStream(mFile, true)) {
                    byte[] buffer = new byte[4096];
                    int count;
                    // read returns -1 once logcat has exited and its output is drained, which ends
                    // the loop. Each chunk is flushed, so the file stays current while capture
                    // runs.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        out.flush();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "copy:" + e);
                }
            }
        }, TAG);
        mThread.start();
        Log.i(TAG, "start:" + mFile);
    }

    /**
     * Ends logcat and waits until the file is closed.
     */
    public synchronized void stop() {
        if (mProcess == null) {
            return;
        }
        mProcess.destroy();
        mProcess = null;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Log.i(TAG, "stop");
    }
}

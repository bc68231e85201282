package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here). The main thread
 * stands for the GL thread: runOnGLThread queues the runnable on the main looper.
 */
public class Cocos2dxActivity extends Activity {
    private final Handler mGLThreadHandler = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        mGLThreadHandler.post(runnable);
    }
}

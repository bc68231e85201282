package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the cocos2d-x engine's script bridge (the engine is not rebuilt here). The game's
 * script is not here to run what it is given, so each script is logged under this class's name:
 * the log is how a run or a test reads what the game's script received.
 */
public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}

/*
 * Gives the game script access to network state, the clipboard, URL opening and network time. Each
 * goes through the activity of the ThirdPlatform passed to init, so init must run before any other
 * method.
 */
package com.eldavo.thirdplatform;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

/**
 * Network state, clipboard, URLs and the network time for the script.
 */
public class ThirdPlatformDevice {
    private final static String TAG = "ThirdPlatformDevice";
    private ThirdPlatform mThirdPlatform;

    public void init(ThirdPlatform thirdPlatform) {
        mThirdPlatform = thirdPlatform;

        Log.i(TAG, "ThirdPlatformDevice init");
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) mThirdPlatform.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // not connected.
        return info != null && info.isConnected();
    }

    /**
     * The script calls from the GL thread, and the clipboard is set on the UI thread.
     */
    public void setClipBoard(final String text) {
        mThirdPlatform.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) mThirdPlatform.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The label "text" is the clip's description, not its content.
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            }
        });
    }

    public void openURL(String url) {
        try {
            // Any URI scheme is handed to the system. If no app can view it, the error is logged
            // and the call returns normally.
            mThirdPlatform.mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "openURL: nothing opens " + url, e);
        }
    }

    /**
     * The script receives onFetchNetworkTime with the server's time in milliseconds, or -1.
     */
    public void fetchNetworkTime() {
        FetchNetworkTimeRequest request = new FetchNetworkTimeRequest();
        request.init(mThirdPlatform.mActivity, new FetchNetworkTimeRequest.Listener() {
            @Override
            public void onComplete(long currentMillis) {
                // The value is concatenated as a JavaScript number literal, so the script's
                // handler receives a number.
                mThirdPlatform.safeRunScript("cc.director.emit('onFetchNetworkTime', " + currentMillis + ");");
            }
        });
        request.start();
    }
}

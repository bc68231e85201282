package com.eldavo.thirdplatform;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the local notifications that the script asks for. They are armed when the game hides and
 * cancelled when it shows again (NotificationUtil).
 */
public class ThirdPlatformNotify {
    private final static String TAG = "ThirdPlatformNotify";
    private ThirdPlatform mThirdPlatform;

    public void init(ThirdPlatform thirdPlatform) {
        mThirdPlatform = thirdPlatform;

        Log.i(TAG, "ThirdPlatformNotify init");
    }

    /**
     * extraData is a JSON object: id (a push with the same id replaces the earlier one), time (due,
     * in milliseconds since the epoch) and repeat (every day).
     */
    public void pushNotification(String title, String content, String ticker, String extraData, boolean showTime) {
        try {
            JSONObject extra = new JSONObject(extraData);
            SerializableState state = new SerializableState();
            state.title = title;
            state.message = content;
            state.ticker = ticker;
            state.showTime = showTime;
            state.notifyId = extra.getInt("id");
            // clearAllNotifyMsg relies on this when it cancels by the stored notifyId.
            state.alarmId = state.notifyId;
            // A missing id or time throws, and nothing is kept. A missing repeat reads as false.
            state.timestamp = extra.getLong("time");
            state.repeat = extra.optBoolean("repeat");
            // Only stored here. The alarm is armed later, by showNotifications.
            NotificationUtil.keepNotification(mThirdPlatform.mActivity, state);
            Log.i(TAG, "pushNotification:" + state.notifyId + " " + title);
        } catch (JSONException | IOException e) {
            // The script is not told of the failure.
            Log.e(TAG, "pushNotification: extraData " + extraData + " " + e);
        }
    }
}

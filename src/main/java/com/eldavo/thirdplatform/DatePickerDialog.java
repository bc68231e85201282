/*
 * Shows the platform date picker over a Cocos2d-x activity and reports the chosen date back to
 * JavaScript. open may be called from any thread. It posts the dialog's creation to the main
 * thread, and the selection is relayed on the GL thread as a 'datePickerChanged' event evaluated
 * through the JS bridge.
 */
package com.eldavo.thirdplatform;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.DatePicker;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class DatePickerDialog {

    /**
     * Bound to the main looper, so the dialog is built on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static void open(final Cocos2dxActivity activity, final int year, final int monthOfYear, final int dayOfMonth) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // The values come straight from the platform picker, so
                                // monthOfYear is zero-based (January is 0), the same convention
                                // the caller used for the initial date.
                                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.director.emit('datePickerChanged', {year:%d,monthOfYear:%d,dayOfMonth:%d});", year, monthOfYear, dayOfMonth));
                            }
                        });
                    }
                }, year, monthOfYear, dayOfMonth);
                dialog.show();
            }
        });
    }
}

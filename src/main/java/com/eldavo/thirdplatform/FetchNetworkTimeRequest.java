/*
 * Gets the current time from the Date header of HTTPS responses by racing one request per URL,
 * each on its own thread. The first thread that obtains a date delivers it, and slower threads are
 * ignored. Failures are counted, and the listener gets -1 only when every URL has failed. The
 * completion flag and the fail count are guarded by the instance lock, and the result reaches the
 * listener once, on the activity's UI thread.
 */
package com.eldavo.thirdplatform;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FetchNetworkTimeRequest {

    private static final String TAG = "FetchNetworkTimeRequest";
    private static final String[] urlArray = new String[]{
            "https://www.google.com",
            "https://www.baidu.com",
    };

    public interface Listener {
        void onComplete(long currentMillis);
    }

    private Listener mListener;
    private Activity mActivity;
    /**
     * Counts the URLs that threw; reaching urlArray.length means they all failed.
     */
    private int mFailCount = 0;
    private boolean mIsCompleted = false;

    public void init(Activity activity, Listener listener) {
        mListener = listener;
        mActivity = activity;
    }

    public void start() {
        for (int i = 0; i < urlArray.length; i++) {
            this.fetchNetworkTimeWithUrl(urlArray[i]);
        }
    }

    private void fetchNetworkTimeWithUrl(String url) {

        Log.i(TAG, "fetchNetworkTimeWithUrl: " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long timestamp = -1;
                try{
                    URL address = new URL(url);
                    URLConnection uc = address.openConnection();//生成连接对象
                    uc.connect();//发出连接
                    // getDate yields epoch milliseconds, or 0 when the header is absent; only an
                    // exception leaves the -1 that counts as a failure.
                    timestamp = uc.getDate(); //取得网站日期时间
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }
                synchronized(FetchNetworkTimeRequest.this) {
                    // After one thread has delivered a result, later threads exit here, so the
                    // listener fires at most once.
                    if(mIsCompleted) {
                        return;
                    }
                    if(timestamp != -1) {
                        Log.i(TAG, "fetchNetworkTimeWithUrl complete " + url);
                    } else {
                        mFailCount ++;
                        Log.i(TAG, "fetchNetworkTimeWithUrl fail " + url);
                        // With two URLs, the first failure raises the count to 1 and returns. The
                        // second raises it to 2 and falls through to report -1.
                        if(mFailCount < urlArray.length) {
                            return;
                        }
                    }
                    mIsCompleted = true;
                    final long currentMillis = timestamp;
                    // If init was not called, the request is still marked complete, but nothing is
                    // reported.
                    if (mActivity != null && mListener != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onComplete(currentMillis);
                            }
                        });
                    }
                }
            }
        }).start();
    }
}

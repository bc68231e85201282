/*
 * Loads and shows a TradPlus interstitial that is reported to the script as a rewarded video, and
 * reports each stage to analytics, AppsFlyer and the script. init starts the SDK, creates the ad,
 * registers its listeners and starts a one-second timer that keeps calling loadRewardedVideoAd.
 * That method throttles attempts with an in-flight flag, an attempt cap and a minimum interval.
 * updateIsReady caches readiness in mIsReady on the UI thread after a load and after a dismiss,
 * and showRewardedVideoAd decides from that cache. The show itself runs on the UI thread through
 * ThirdPlatformAdShowRunnable, and script events go through ThirdPlatform.safeRunScript, so events
 * raised while paused wait for resume.
 */
package com.eldavo.thirdplatform;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.riceball.gpdungeonbrave.R;
import com.tradplus.ads.mobileads.TradPlus;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.TradPlusInterstitial;
import com.tradplus.ads.mobileads.TradPlusInterstitialExt;
import com.tradplus.ads.network.CanLoadListener;
import com.tradplus.ads.network.OnAllInterstatitialLoadedStatusListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ThirdPlatformAd {
    private static final String TAG = "ThirdPlatformAd";
    ThirdPlatform mThirdPlatform;
    /**
     * Time in milliseconds of the last load attempt. init also sets it, so the first timer load
     * can happen only loadInterval after init.
     */
    private long mLastLoadTime = 0;
    /**
     * Attempts made so far. It is only ever incremented, so once it reaches maxLoadTimes all later
     * timer calls return early.
     */
    private long mLoadTimes = 0;
    /**
     * Minimum gap between attempts: 20000 ms, or 20 seconds.
     */
    private static long loadInterval = 20000;
    private static long maxLoadTimes = 3;
    /**
     * Blocks new attempts while true. init and each attempt set it, and only the all-failed load
     * status clears it.
     */
    private boolean mIsLoading = false;
    /**
     * Cached result of mTradPlusInterstitial.isReady(), written on the UI thread by updateIsReady.
     */
    private boolean mIsReady = false;

    TradPlusInterstitialExt mTradPlusInterstitial;

    public void init(ThirdPlatform thirdPlatform) {
        mThirdPlatform = thirdPlatform;

        // init tradplus sdk
        TradPlus.invoker().initSDK(mThirdPlatform.mActivity, mThirdPlatform.mActivity.getString(R.string.tradplus_app_id));
        TradPlus.setIsCNLanguageLog(true);

        mTradPlusInterstitial = new TradPlusInterstitialExt(mThirdPlatform.mActivity, mThirdPlatform.mActivity.getString(R.string.tradplus_interstitial_id), true);
        mTradPlusInterstitial.setCanLoadListener(new CanLoadListener() {
            @Override
            public void canLoad() {
            }
        });
        mTradPlusInterstitial.loadConfig();
        mTradPlusInterstitial.setInterstitialAdListener(new TradPlusInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoad(TradPlusInterstitial interstitial) {
            }

            @Override
            public void onInterstitialLoaded(TradPlusInterstitial interstitial) {
                //ad is loaded
                mThirdPlatform.mAnalytics.event("adv_request_success");
                // Refresh the readiness cache now that an ad is loaded.
                updateIsReady();
            }

            @Override
            public void onInterstitialFailed(TradPlusInterstitial interstitial, TradPlusErrorCode errorCode) {
                //ad load fail
                mThirdPlatform.mAnalytics.eventWithParam("adv_request_fail", "{msg:" + JSONObject.quote(errorCode.getErrormessage()) + "}");
            }

            @Override
            public void onInterstitialShown(TradPlusInterstitial interstitial) {
                //ad is shown
                mThirdPlatform.mAnalytics.event("adv_show_success");
                // Stays 0.0 when the SDK's eCPM text is not a number, so af_revenue is then 0.
                Double ecpm = 0.0;
                try {
                    ecpm = Double.parseDouble(interstitial.getAdSourceEcpm());
                } catch (NumberFormatException nfe) {
                }
                // ecpm is the revenue per thousand impressions, so divide by 1000 for af_revenue.
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // For example, an eCPM of 2.5 gives an af_revenue of 0.0025.
                eventValue.put("af_revenue", ecpm / 1000);
                AppsFlyerLib.getInstance().trackEvent(mThirdPlatform.mActivity.getApplicationContext(), "adv_show_success", eventValue);
                Log.i(TAG, "onInterstitialShown ecpm:" + ecpm);

                // Tells the script the ad has entered, after the show analytics above.
                onRewardedVideoAdEnter();
            }

            @Override
            public void onInterstitialClicked(TradPlusInterstitial interstitial) {
                //ad is clicked
                mThirdPlatform.mAnalytics.event("adv_click");
            }

            @Override
            public void onInterstitialDismissed(TradPlusInterstitial interstitial) {
                //ad is closed
                updateIsReady();
                onRewardedVideoAdLeave();
                // A close before the video finished is logged as adv_show_fail.
                if (!interstitial.isFinishPlayVideo()) {
                    mThirdPlatform.mAnalytics.event("adv_show_fail");
                }
            }

            @Override
            public void onInterstitialRewarded(TradPlusInterstitial interstitial, String rewardName, int rewardNum) {
                //ad is rewarded
                onRewardedVideoAdReward();
                mThirdPlatform.mAnalytics.event("adv_give");
            }
        });
        mTradPlusInterstitial.setOnAllInterstatitialLoadedStatusListener(new OnAllInterstatitialLoadedStatusListener() {
            @Override
            public void onLoadStatus(boolean isSuccess, String errormsg) {
                //ad status
                if (!isSuccess) {
                    // load all failed.
                    Log.i(TAG, "load all rewardedVideoAd failed.");
                    // This must be cleared first, or loadRewardedVideoAd returns at its first
                    // check. The retry is still subject to the attempt cap and the interval.
                    mIsLoading = false;
                    loadRewardedVideoAd();
                }
            }
        });

        // init counts as an in-flight load. With mIsLoading true, the timer cannot start a load
        // until an all-failed status clears the flag, and never within loadInterval of this
        // moment.
        mLastLoadTime = System.currentTimeMillis();
        mIsLoading = true;
        // Fires at once and then every 1000 ms on the Timer's own thread. The SDK status callback
        // also calls loadRewardedVideoAd, which is why that method is synchronized.
        new Timer().schedule(new TimerTask() {
            public void run() {
                loadRewardedVideoAd();
            }
        }, 0, 1000);
    }

    private void realShowRewardedVideoAd(String position) {
        // The show runs on the UI thread through the runnable; position is not passed on.
        mThirdPlatform.mActivity.runOnUiThread(new ThirdPlatformAdShowRunnable(this));
    }

    // video ad is ready to show or not.
    public boolean isRewardedVideoAdReady() {
        return mIsReady;
    }

    // video ad enter.
    private void onRewardedVideoAdEnter() {
        ThirdPlatform.getInstance().safeRunScript("cc.director.emit('onShowRewardedVideoAdEnter');");
    }

    // video ad leave.
    private void onRewardedVideoAdLeave() {
        ThirdPlatform.getInstance().safeRunScript("cc.director.emit('onShowRewardedVideoAdLeave');");
    }

    // video ad reward
    private void onRewardedVideoAdReward() {
        ThirdPlatform.getInstance().safeRunScript("cc.director.emit('onShowRewardedVideoAd', true);");
        AppsFlyerLib.getInstance().trackEvent(mThirdPlatform.mActivity.getApplicationContext(), "adv_show_success", null);
    }

    // video ad load successful.
    private void onRewardedVideoAdLoad() {
        ThirdPlatform.getInstance().safeRunScript("cc.director.emit('onLoadRewardedVideoAd');");
    }

    private void onRewardedVideoAdError(int error) {
        // For example, error 4 gives cc.director.emit('onShowRewardedVideoAdError', 4);
        String js = String.format("cc.director.emit('onShowRewardedVideoAdError', %d);", error);
        ThirdPlatform.getInstance().safeRunScript(js);
    }

    public void preShowRewardedVideoAd(String position) {
        mTradPlusInterstitial.confirmUWSAd();
    }

    /**
     * Logs the click, then either emits the load event and posts the show, or emits error 4 when
     * the cached mIsReady is false.
     */
    public void showRewardedVideoAd(String position) {
        Log.i(TAG, "showRewardedVideoAd." + position);
        mThirdPlatform.mAnalytics.event("adv_buttonclick");

        if (isRewardedVideoAdReady()) {
            onRewardedVideoAdLoad();
            realShowRewardedVideoAd(position);
        } else {
            onRewardedVideoAdError(4);
        }
    }

    /**
     * Returns early while a load is in flight, after maxLoadTimes attempts, or within loadInterval
     * of the last attempt. Synchronized, as the timer thread and the SDK's status callback both call
     * it.
     */
    private synchronized void loadRewardedVideoAd() {
        if (mIsLoading) {
            return;
        }
        if (mLoadTimes >= maxLoadTimes) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // For example, with the last attempt at 1000 ms and the time now at 15000 ms, the gap of
        // 14000 is below 20000, so no load starts.
        if (currentTime - mLastLoadTime < loadInterval) {
            return;
        }

        // Counted before the load runs, so failed attempts use up the cap too.
        mLoadTimes += 1;
        mLastLoadTime = currentTime;
        mIsLoading = true;
        Log.i(TAG, "loadRewardedVideoAd.");
        // The SDK load runs on the UI thread, while adv_request below is logged at once on the
        // calling thread.
        mThirdPlatform.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTradPlusInterstitial.load();
                Log.i(TAG, "loadRewardedVideoAd finish.");
            }
        });
        mThirdPlatform.mAnalytics.event("adv_request");
    }

    private void updateIsReady() {
        // Asynchronous: mIsReady changes only when the UI thread runs this, so a read right after
        // the call can still see the old value.
        mThirdPlatform.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsReady = mTradPlusInterstitial.isReady();
                Log.i(TAG, "updateIsReady finish.");
            }
        });
    }
}

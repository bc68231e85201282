/*
 * Connects a Cocos2d-x activity to a set of service helpers and runs script callbacks on the GL
 * thread. One lazily created instance holds the activity and the helpers, and each static method
 * forwards to the helper that owns that feature. init stores the activity, requests storage
 * permission and then initializes each helper with this instance, so it must run before any static
 * method or safeRun. While the activity is paused, safeRun queues work instead of posting it.
 * onResume clears the pause flag, emits the show event and posts the queued work in order, while
 * onPause emits the hide event and shows notifications.
 */
package com.eldavo.thirdplatform;

import android.content.Intent;

import java.util.LinkedList;
import java.util.Queue;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ThirdPlatform {
    public Cocos2dxActivity mActivity;
    /**
     * Work deferred by safeRun while paused. onResume replays and empties it, so each queued
     * runnable runs once.
     */
    private Queue<Runnable> mCallbackQueue = new LinkedList<Runnable>();
    /**
     * Set by onPause and cleared by onResume; it decides whether safeRun posts at once or queues.
     */
    private boolean mIsPaused = false;

    public ThirdPlatformDevice mDevice = new ThirdPlatformDevice();
    public ThirdPlatformAnalytics mAnalytics = new ThirdPlatformAnalytics();
    public ThirdPlatformAd mAd = new ThirdPlatformAd();
    public ThirdPlatformAuth mAuth = new ThirdPlatformAuth();
    public ThirdPlatformCloudStorage mCloudStorage = new ThirdPlatformCloudStorage();
    public ThirdPlatformPurchase mPurchase = new ThirdPlatformPurchase();
    public ThirdPlatformNotify mNotify = new ThirdPlatformNotify();
    public ThirdPlatformLog mLog = new ThirdPlatformLog();

    private static ThirdPlatform mThirdPlatform;

    /**
     * Creates the instance on the first call. Every static method reaches the helpers through it,
     * so they all share the state set by init.
     */
    public static ThirdPlatform getInstance() {
        if (mThirdPlatform == null) {
            mThirdPlatform = new ThirdPlatform();
        }
        return mThirdPlatform;
    }

    public void init(Cocos2dxActivity activity) {
        // Stored before the helpers' init calls, which read mActivity from this instance.
        mActivity = activity;
        StoragePermission.verifyStoragePermissions(mActivity);
        mDevice.init(this);
        // Analytics is initialized ahead of the ad helper, whose listeners and load attempts log
        // through mAnalytics.
        mAnalytics.init(this);
        mAd.init(this);
        mAuth.init(this);
        mCloudStorage.init(this);
        mPurchase.init(this);
        mNotify.init(this);
        mLog.init(this);
    }

    public void onResume() {
        // Cleared before safeRunScript so the show event is posted at once instead of being queued
        // again.
        mIsPaused = false;
        safeRunScript("cc.director.emit('onAndroidShow');");
        // cancel notifications when activity is visible to user.
        NotificationUtil.clearAllNotifyMsg(mActivity);

        mAnalytics.onResume();

        // Queued callbacks are posted in the order they were added. Clearing afterwards keeps them
        // from running again on the next resume.
        for (Runnable runnable : mCallbackQueue) {
            mActivity.runOnGLThread(runnable);
        }
        mCallbackQueue.clear();
    }

    public void onPause() {
        mIsPaused = true;
        // Posts directly rather than through safeRun, because mIsPaused is already true and
        // safeRun would hold the hide event until the next resume.
        mActivity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit('onAndroidHide');");
                // show notifications when activity is invisible to user.
                NotificationUtil.showNotifications(mActivity);
            }
        });
        mAnalytics.onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the auth helper consumes activity results, and it ignores any request code other
        // than its own sign-in code.
        mAuth.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs work on the GL thread, or queues it while paused. For example, a callback that arrives
     * after onPause waits in mCallbackQueue and runs only after onResume.
     */
    public void safeRun(Runnable runnable) {
        if (mIsPaused) {
            mCallbackQueue.add(runnable);
        } else {
            mActivity.runOnGLThread(runnable);
        }
    }

    public void safeRunScript(final String script) {
        safeRun(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**
     * Each static method below forwards to the matching helper on the shared instance, so init
     * must have run first.
     */
    public static boolean isNetworkConnected() {
        return getInstance().mDevice.isNetworkConnected();
    }

    public static void setClipBoard(String text) {
        getInstance().mDevice.setClipBoard(text);
    }

    public static void openURL(String url) {
        getInstance().mDevice.openURL(url);
    }

    public static void fetchNetworkTime() {
        getInstance().mDevice.fetchNetworkTime();
    }

    public static void event(String name) {
        getInstance().mAnalytics.event(name);
    }

    public static void eventWithParam(String name, String param) {
        getInstance().mAnalytics.eventWithParam(name, param);
    }

    public static void eventValue(String event, String label, int value) {
        getInstance().mAnalytics.eventValue(event, label, value);
    }
    public static void eventValueWithParam(String name, String param, int value) {
        getInstance().mAnalytics.eventValueWithParam(name, param, value);
    }

    public static boolean isRewardedVideoAdReady() {
        return getInstance().mAd.isRewardedVideoAdReady();
    }

    public static void preShowRewardedVideoAd(String position) {
        getInstance().mAd.preShowRewardedVideoAd(position);
    }

    public static void showRewardedVideoAd(String position) {
        getInstance().mAd.showRewardedVideoAd(position);
    }

    public static void authWithGoogle() {
        getInstance().mAuth.authWithGoogle();
    }

    public static void authWithGooglePlay() {
        getInstance().mAuth.authWithGooglePlay();
    }

    public static void load(String key) {
        getInstance().mCloudStorage.load(key);
    }

    public static void save(String key, String data) {
        getInstance().mCloudStorage.save(key, data);
    }

    public static void pushNotification(String title, String content, String ticker, String extraData, boolean showTime) {
        getInstance().mNotify.pushNotification(title, content, ticker, extraData, showTime);
    }

    public static boolean isProductReady() {
        return getInstance().mPurchase.isProductReady();
    }

    public static String getProductPriceText(String productId) {
        return getInstance().mPurchase.getProductPriceText(productId);
    }

    public static void listenTransactionCompleted() {
        getInstance().mPurchase.listenTransactionCompleted();
    }

    public static void buySubscribeProduct(String productId) {
        getInstance().mPurchase.buySubscribeProduct(productId);
    }

    public static void buyProduct(String productId) {
        getInstance().mPurchase.buyProduct(productId);
    }

    public static void restoreCompletedTransactions() {
        getInstance().mPurchase.restoreCompletedTransactions();
    }
}

package com.tradplus.ads.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.network.CanLoadListener;
import com.tradplus.ads.network.OnAllInterstatitialLoadedStatusListener;

/**
 * Stand-in for the TradPlus ad service's interstitial (an ad service is not rebuilt here). A load
 * answers on the main thread: filled, or not filled while a test has set the one switch
 * {@code TradPlusInterstitialExt.noFill}. A filled ad shows once, played through: shown, rewarded,
 * dismissed with the video finished; with auto-load on, it then loads again.
 */
public class TradPlusInterstitialExt extends TradPlusInterstitial {
    public static boolean noFill = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final boolean mAutoLoad;
    private CanLoadListener mCanLoadListener;
    private InterstitialAdListener mListener;
    private OnAllInterstatitialLoadedStatusListener mStatusListener;
    private boolean mReady = false;

    public TradPlusInterstitialExt(Context context, String adUnitId, boolean autoLoad) {
        mAutoLoad = autoLoad;
    }

    public void setCanLoadListener(CanLoadListener listener) {
        mCanLoadListener = listener;
    }

    public void loadConfig() {
        mCanLoadListener.canLoad();
        if (mAutoLoad) {
            load();
        }
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void setOnAllInterstatitialLoadedStatusListener(OnAllInterstatitialLoadedStatusListener listener) {
        mStatusListener = listener;
    }

    public void confirmUWSAd() {
    }

    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onInterstitialLoad(TradPlusInterstitialExt.this);
                if (noFill) {
                    String message = "no fill";
                    mListener.onInterstitialFailed(TradPlusInterstitialExt.this, new TradPlusErrorCode(message));
                    mStatusListener.onLoadStatus(false, message);
                } else {
                    mReady = true;
                    mListener.onInterstitialLoaded(TradPlusInterstitialExt.this);
                    mStatusListener.onLoadStatus(true, "");
                }
            }
        });
    }

    public boolean show() {
        if (!mReady) {
            return false;
        }
        mReady = false;
        mFinishPlayVideo = false;
        // The callbacks run inside show here, before it returns; a real ad calls them later, as it
        // plays.
        mListener.onInterstitialShown(this);
        mFinishPlayVideo = true;
        mListener.onInterstitialRewarded(this, "reward", 1);
        mListener.onInterstitialDismissed(this);
        if (mAutoLoad) {
            load();
        }
        return true;
    }

    public boolean isReady() {
        return mReady;
    }
}

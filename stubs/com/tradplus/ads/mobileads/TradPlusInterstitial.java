package com.tradplus.ads.mobileads;

/**
 * Stand-in for the TradPlus ad service's interstitial: its one ad source reports an eCPM of 1.5.
 */
public class TradPlusInterstitial {
    boolean mFinishPlayVideo;

    public interface InterstitialAdListener {
        void onInterstitialLoad(TradPlusInterstitial interstitial);

        void onInterstitialLoaded(TradPlusInterstitial interstitial);

        void onInterstitialFailed(TradPlusInterstitial interstitial, TradPlusErrorCode errorCode);

        void onInterstitialShown(TradPlusInterstitial interstitial);

        void onInterstitialClicked(TradPlusInterstitial interstitial);

        void onInterstitialDismissed(TradPlusInterstitial interstitial);

        void onInterstitialRewarded(TradPlusInterstitial interstitial, String rewardName, int rewardNum);
    }

    public String getAdSourceEcpm() {
        return "1.5";
    }

    public boolean isFinishPlayVideo() {
        return mFinishPlayVideo;
    }
}

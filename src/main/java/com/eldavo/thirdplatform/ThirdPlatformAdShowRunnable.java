/*
 * Shows the given ad helper's interstitial when run, and logs adv_showcall_fail if show() reports
 * failure.
 */
package com.eldavo.thirdplatform;

class ThirdPlatformAdShowRunnable implements Runnable {
    final ThirdPlatformAd ad;

    ThirdPlatformAdShowRunnable(ThirdPlatformAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        boolean succ = ad.mTradPlusInterstitial.show();
        if (!succ) {
            ad.mThirdPlatform.mAnalytics.event("adv_showcall_fail");
        }
    }
}

/*
 * Drives rewarded-video ads through ThirdPlatform's static calls and checks what the script,
 * ThirdPlatformAnalytics and MobclickAgent record. TradPlusInterstitialExt fills a load unless its
 * static noFill flag is set, in which case every load fails. The Robolectric clock is then
 * advanced to step through the timed reload retries.
 */
package com.eldavo.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tradplus.ads.mobileads.TradPlusInterstitialExt;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The load retries are timed with System.currentTimeMillis, which follows Robolectric's clock in
 * instrumented classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.eldavo.thirdplatform")
public class ThirdPlatformAdTest {

    /**
     * noFill is static, so it is put back after each test; otherwise later tests would start with
     * ads that never fill.
     */
    @After
    public void fill() {
        TradPlusInterstitialExt.noFill = false;
    }

    private static List<String> events() {
        return Game.logs("ThirdPlatformAnalytics");
    }

    @Test
    public void showingAReadyAdRewardsTheScript() throws Exception {
        // start() loads an ad at once, so one is ready before any show.
        Game.start();
        assertTrue(ThirdPlatform.isRewardedVideoAdReady());

        ThirdPlatform.preShowRewardedVideoAd("shop");
        ThirdPlatform.showRewardedVideoAd("shop");
        Game.idle();

        // Index 0 is start()'s own show event; then come the load, the show's enter, its result
        // true, and its leave, in that order.
        assertEquals(Arrays.asList("cc.director.emit('onAndroidShow');",
                "cc.director.emit('onLoadRewardedVideoAd');",
                "cc.director.emit('onShowRewardedVideoAdEnter');",
                "cc.director.emit('onShowRewardedVideoAd', true);",
                "cc.director.emit('onShowRewardedVideoAdLeave');"), Game.scripts());
        assertTrue(events().containsAll(Arrays.asList("event:adv_buttonclick", "event:adv_show_success", "event:adv_give")));
        assertFalse(events().contains("event:adv_show_fail"));
        // Auto-load fills the next ad.
        assertTrue(ThirdPlatform.isRewardedVideoAdReady());
    }

    @Test
    public void aFailedLoadRetriesEvery20SecondsAtMost3Times() throws Exception {
        TradPlusInterstitialExt.noFill = true;
        Game.start();
        // The first load, made at start, has already failed once with no fill.
        assertTrue(Game.logs("MobclickAgent").contains("onEvent:adv_request_fail {\"msg\":\"no fill\"}"));

        ThirdPlatform.showRewardedVideoAd("shop");
        Game.idle();
        // Index 0 is onAndroidShow; with nothing loaded, the show answers with the error emit.
        assertEquals("cc.director.emit('onShowRewardedVideoAdError', 4);", Game.scripts().get(1));
        assertFalse(events().contains("event:adv_show_success"));

        // Pairs of seconds to advance and the expected total of adv_request events: none at 19 s,
        // the first retry at 20 s, one more per further 20 s, and still 3 after another 20 s
        // because retries stop after the third.
        int[] secondsAndRequests = {19, 0, 1, 1, 20, 2, 20, 3, 20, 3};
        for (int i = 0; i < secondsAndRequests.length; i += 2) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(secondsAndRequests[i]));
            // The retry timer ticks every second.
            Thread.sleep(1300);
            // Idling the main looper lets any work the tick queued there run before the count.
            Game.idle();
            assertEquals("after " + secondsAndRequests[i] + " s more", secondsAndRequests[i + 1],
                    Collections.frequency(events(), "event:adv_request"));
        }
        // Four no-fill failures: the load at start plus the three retries.
        assertEquals(4, Collections.frequency(Game.logs("MobclickAgent"), "onEvent:adv_request_fail {\"msg\":\"no fill\"}"));
    }
}

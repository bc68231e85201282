/*
 * Sends custom events through ThirdPlatform's static event calls and checks the records left under
 * the MobclickAgent and FirebaseAnalytics log tags. Each record is the call and event id, a space,
 * then the params as JSON. Parameter strings that org.json cannot parse produce no record at
 * either service, and a numeric value reaches MobclickAgent only.
 */
package com.eldavo.thirdplatform;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformAnalyticsTest {

    @Before
    public void start() throws Exception {
        Game.start();
    }

    /**
     * The most recent record under the tag; throws if the tag has none.
     */
    private static String last(String tag) {
        List<String> logs = Game.logs(tag);
        return logs.get(logs.size() - 1);
    }

    @Test
    public void eventWithParamReachesBothServicesAsStrings() throws Exception {
        // org.json's lenient {msg:'...'} form, with a number beside it.
        ThirdPlatform.eventWithParam("level_up", "{msg:'boss', level:3}");

        for (String record : new String[]{last("MobclickAgent"), last("FirebaseAnalytics")}) {
            // Everything after the first space is the params JSON.
            JSONObject params = new JSONObject(record.substring(record.indexOf(' ') + 1));
            // The number 3 arrives as the string "3", so both services get string values.
            assertEquals(record, "3", params.get("level"));
            assertEquals(record, "boss", params.get("msg"));
        }
        assertEquals("onEvent:level_up", last("MobclickAgent").split(" ")[0]);
        assertEquals("logEvent:level_up", last("FirebaseAnalytics").split(" ")[0]);
    }

    @Test
    public void paramsThatAreNotJsonSendNothing() {
        // Counts are taken before the calls, so any new record would show up as a difference.
        int umeng = Game.logs("MobclickAgent").size();
        int firebase = Game.logs("FirebaseAnalytics").size();
        ThirdPlatform.eventWithParam("level_up", "level 3");
        // An empty params string counts as not JSON too.
        ThirdPlatform.eventValueWithParam("coins", "", 5);
        assertEquals(umeng, Game.logs("MobclickAgent").size());
        assertEquals(firebase, Game.logs("FirebaseAnalytics").size());
    }

    @Test
    public void theValueGoesToUmengAlone() {
        // The middle argument "shop" appears in neither record, and both carry empty params.
        ThirdPlatform.eventValue("coins", "shop", 5);
        assertEquals("onEventValue:coins {} value:5", last("MobclickAgent"));
        assertEquals("logEvent:coins {}", last("FirebaseAnalytics"));

        ThirdPlatform.eventValueWithParam("coins", "{level:2}", 7);
        assertEquals("onEventValue:coins {\"level\":\"2\"} value:7", last("MobclickAgent"));
        assertEquals("logEvent:coins {\"level\":\"2\"}", last("FirebaseAnalytics"));
    }
}

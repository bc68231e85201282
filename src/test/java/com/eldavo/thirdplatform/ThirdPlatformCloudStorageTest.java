/*
 * Saves and loads a keyed string through ThirdPlatform's cloud calls after a Google sign-in, and
 * checks the onCloudSave and onCloudLoad emits. Without a signed-in user, both answer false.
 */
package com.eldavo.thirdplatform;

import static org.junit.Assert.assertEquals;

import com.riceball.gpdungeonbrave.AppActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformCloudStorageTest {

    @Test
    public void savedDataLoadsBackIntact() throws Exception {
        AppActivity activity = Game.start().get();
        Game.signIn(activity, "token-cloud");
        // The quotes and newline in the data test how the load emit escapes its string argument.
        ThirdPlatform.save("progress", "{\"say\":\"hi\"}\nline 2");
        Game.idle();
        ThirdPlatform.load("progress");
        Game.idle();
        ThirdPlatform.load("never");
        Game.idle();
        // subList(2, 5) skips onAndroidShow and the sign-in result; the loaded text returns with
        // its quotes and newline escaped, and a key never saved loads false.
        assertEquals(Arrays.asList("cc.director.emit('onCloudSave', true, \"progress\");",
                "cc.director.emit('onCloudLoad', true, \"progress\", \"{\\\"say\\\":\\\"hi\\\"}\\nline 2\");",
                "cc.director.emit('onCloudLoad', false, \"never\");"), Game.scripts().subList(2, 5));
    }

    @Test
    public void nobodySignedInAnswersFalse() throws Exception {
        Game.start();
        ThirdPlatform.save("progress", "data");
        ThirdPlatform.load("progress");
        Game.idle();
        assertEquals(Arrays.asList("cc.director.emit('onAndroidShow');",
                "cc.director.emit('onCloudSave', false, \"progress\");",
                "cc.director.emit('onCloudLoad', false, \"progress\");"), Game.scripts());
    }
}

/*
 * Checks ThirdPlatform's device helpers: network state from ConnectivityManager, the clipboard,
 * opening a URL, and the network time. The time fetch goes through https URLs. A
 * URLStreamHandlerFactory installed before the tests routes those to connections that answer only
 * from serverDate, so a test sets that field to choose between a reachable server and an
 * unreachable one.
 */
package com.eldavo.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.riceball.gpdungeonbrave.AppActivity;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformDeviceTest {
    /**
     * The Date header that the time servers answer with; null while they cannot be reached.
     */
    private static volatile String serverDate;

    /**
     * This machine has no internet: the JVM's https URLs reach these servers instead.
     */
    @BeforeClass
    public static void standInForTheNetwork() {
        // The JVM accepts a stream handler factory only once, so it is set once for the class;
        // returning null for other protocols leaves them on the JVM's own handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    @Override
                    public void connect() throws IOException {
                        // Opening fails like a dead server while serverDate is null, and the fetch
                        // then reports -1.
                        if (serverDate == null) {
                            throw new IOException("unreachable: " + url);
                        }
                    }

                    @Override
                    public String getHeaderField(String name) {
                        // Only the Date header answers, matched case-insensitively; every other
                        // header reads as missing.
                        return "Date".equalsIgnoreCase(name) ? serverDate : null;
                    }
                };
            }
        });
    }

    @Test
    public void networkState() throws Exception {
        AppActivity activity = Game.start().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network counts as connected; below, a disconnected one and no active
        // network at all both count as not connected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ThirdPlatform.isNetworkConnected());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(ThirdPlatform.isNetworkConnected());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(ThirdPlatform.isNetworkConnected());
    }

    @Test
    public void clipboardAndURL() throws Exception {
        AppActivity activity = Game.start().get();
        ThirdPlatform.setClipBoard("invite 42");
        ThirdPlatform.openURL("https://example.com/news");
        Game.idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first item of the primary clip.
        assertEquals("invite 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // openURL starts an ACTION_VIEW intent with the URL as its data.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse("https://example.com/news"), viewer.getData());
    }

    /**
     * Returns the first script emitted after the call. It polls up to 100 times at 20 ms, idling
     * the main looper each time, because the answer arrives later; if none comes, get throws
     * IndexOutOfBoundsException.
     */
    private static String fetchNetworkTime() throws InterruptedException {
        int scripts = Game.scripts().size();
        ThirdPlatform.fetchNetworkTime();
        for (int i = 0; i < 100 && Game.scripts().size() == scripts; i++) {
            Thread.sleep(20);
            Game.idle();
        }
        return Game.scripts().get(scripts);
    }

    @Test
    public void networkTimeReachesTheScript() throws Exception {
        Game.start();
        serverDate = "Sun, 13 Dec 2026 04:48:56 GMT";
        // The Date header's time is emitted as milliseconds since the epoch.
        assertEquals("cc.director.emit('onFetchNetworkTime', 1797137336000);", fetchNetworkTime());
        serverDate = null;
        // An unreachable server gives -1.
        assertEquals("cc.director.emit('onFetchNetworkTime', -1);", fetchNetworkTime());
    }
}

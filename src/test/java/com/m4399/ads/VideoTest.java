/*
 * Plays rewarded video from script through two adapters in turn: initVideo loads one, showVideo
 * plays it, loadVideo loads the next, and each show reports an event whose dspId names the
 * adapter. What script hears is read from the evalString log.
 */
package com.m4399.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.bridge.TJMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import host.AdServer;
import host.Host;

/** Rewarded video from script, through the Kingsoft and Yumi adapters. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void scriptPlaysAVideoOfEachAdapterAndHearsItsEvents() throws Exception {
        AdServer server = Host.install();
        Robolectric.buildActivity(TJMainActivity.class).setup();
        Main.init("app-key");
        assertFalse("no video before initVideo", Main.isVideoReady());
        Main.initVideo("v1");
        Host.waitFor(500);
        assertTrue(Main.isVideoReady());
        // The extra wait lets loading settle before the show.
        Host.waitFor(500);
        Main.showVideo();
        Host.waitFor(500);
        assertEquals(1, server.count("event=05&sspType=2&adType=1&blockId=v1&dspId=Kingsoft"));
        // The first show used up the ready video, so the next one must be loaded before it can
        // show.
        Main.loadVideo();
        Host.waitFor(500);
        assertTrue(Main.isVideoReady());
        Main.showVideo();
        Host.waitFor(500);
        assertEquals(1, server.count("event=05&sspType=2&adType=1&blockId=v1&dspId=Yumi"));
        List<String> present = new ArrayList<>();
        // Only messages for block v1 are kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("evalString")) {
            if (item.msg.contains("|v1")) {
                present.add(item.msg);
            }
        }
        assertEquals("window.CallNative('OnADCallBack@onAdsPresent|v1')", present.get(0));
        assertEquals("window.CallNative('OnADCallBack@onAdsDismissed|v1|COMPLETED')", present.get(1));
        // The last two messages match the first two, so the second video sent the same present and
        // COMPLETED pair.
        assertEquals(present.get(0), present.get(present.size() - 2));
        assertEquals(present.get(1), present.get(present.size() - 1));
    }
}

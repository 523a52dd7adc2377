/*
 * Checks the messages ValretixAdsBridge sends to Unity for a rewarded video. A first show plays to
 * completion and a second is made with the network off, and the messages are read back from the
 * UnitySendMessage log tag in order.
 */
package com.valretix.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cocos.bridge.TJMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import host.Host;

/** The video module's events reach Unity as ValretixAdsBridge words them. */
@RunWith(RobolectricTestRunner.class)
public class UnityVideoTest {

    @Test
    public void unityGetsTheVideoEventsAsItsPayloads() throws Exception {
        Host.install();
        Activity activity = Robolectric.buildActivity(TJMainActivity.class).setup().get();
        ValretixAdsBridge bridge = ValretixAdsBridge.getInstance();
        bridge.initValretixAds(activity, "app-key");
        bridge.initVideoAd(activity);
        Host.waitFor(500);
        assertTrue(bridge.isVideoAdReady("v1"));
        bridge.showVideoAd("v1");
        Host.waitFor(500);
        // With the network off, the second show fails, and that failure must be the last message,
        // in the form GameObject.method(id/state/message).
        Host.network(activity, "off");
        bridge.showVideoAd("v1");
        Host.waitFor(100);
        List<String> messages = new ArrayList<>();
        // Messages are collected in the order they were logged under the UnitySendMessage tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            messages.add(item.msg);
        }
        assertTrue(messages.contains("__ValretixAds_GameObject.onAdsPresent(v1)"));
        assertTrue(messages.contains("__ValretixAds_GameObject.onAdsDismissed(v1/COMPLETED)"));
        assertEquals("__ValretixAds_GameObject.onAdsFailure(v1/SHOW_ERROR/network error)", messages.get(messages.size() - 1));
    }
}

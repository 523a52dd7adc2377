/*
 * Walks one ValretixVideoAd through the config from src/test/server/video. It covers preloading
 * held back on a mobile network and started on Wi-Fi, readiness per block, and impressions counted
 * per block and per platform in ShowLimitHelper. It also covers the capped priority platform
 * giving way to Yumi, a skip reported when Yumi closes early, and the activity lifecycle reaching
 * the platform SDKs, as seen in their logs. Listener events are kept in a list that is checked in
 * order, and server requests are counted by their query text.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.bridge.TJMainActivity;
import com.valretix.factory.VideoFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.platform.video.YumiVideo;
import com.yumi.android.sdk.ads.publish.YumiMedia;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import host.AdServer;
import host.Host;

/**
 * The rules a rewarded video rests on, with src/test/server/video's config: Wi-Fi only; v1 shown
 * twice a day, Kingsoft first and once, then Yumi; r0 never drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    @Test
    public void showsAreCountedGatesHoldAndTheLifecycleReachesTheAdapters() throws Exception {
        AdServer server = Host.install(new File("src/test/server/video"));
        ActivityController<TJMainActivity> controller = Robolectric.buildActivity(TJMainActivity.class).setup();
        TJMainActivity activity = controller.get();
        final List<String> events = new ArrayList<>();
        // The network is set to mobile before init, so the first preload attempt happens under it.
        Host.network(activity, "mobile");
        ValretixAds.init(activity, "app-key");
        ValretixVideoAd ad = new ValretixVideoAd(activity, new IValretixAdsListener() {
            public void onAdsReady(String id) {
            }

            public void onAdsPresent(String id) {
                events.add("present " + id);
            }

            public void onAdsClick(String id) {
            }

            public void onAdsDismissed(String id, ValretixAds.FinishState state) {
                events.add("dismissed " + id + " " + state);
            }

            public void onAdsFailure(String id, ValretixAdsError error, String message) {
                events.add("failure " + id + " " + error + " " + message);
            }
        });
        Host.waitFor(500);
        // Switching to Wi-Fi below is what lets the preload begin.
        assertEquals("Wi-Fi only: no preload on a mobile network", 0, server.count("dspId=Kingsoft"));
        Host.network(activity, "wifi");
        Host.waitFor(500);
        assertTrue(ad.isReady("v1"));
        assertFalse(ad.isReady("r0"));
        Host.waitFor(500);
        // A single report with event=1705 for r0 goes with isReady returning false for it.
        assertEquals(1, server.count("event=1705&sspType=2&adType=1&blockId=r0"));

        ad.show(activity, "v1");
        // Two shows back to back: the first plays to completion, and the second finds nothing
        // loaded and is dismissed with ERROR.
        ad.show(activity, "v1");
        Host.waitFor(100);
        assertEquals("a second show finds no ad left",
                "[present v1, dismissed v1 COMPLETED, dismissed v1 ERROR]", events.toString());
        assertEquals(1, ShowLimitHelper.getShowLimit("v1").getImpression());
        // Both v1's count and the Kingsoft priority key's count stay at one, so the failed second
        // show is not counted.
        assertEquals(1, ShowLimitHelper.getShowLimit("videoKingsoftpriorit").getImpression());

        assertTrue(ad.isReady("v1"));
        ad.show(activity, "v1");
        Host.waitFor(100);
        // Kingsoft's one allowed show is used up, so this show goes to Yumi, which is reported
        // with event=05 and dspId=Yumi.
        assertEquals("the priority platform is capped, so Yumi plays", 1, server.count("event=05&sspType=2&adType=1&blockId=v1&dspId=Yumi"));
        assertEquals(1, ShowLimitHelper.getShowLimit("videoYumi").getImpression());
        // Reflection reaches the listener held by Yumi's SDK, so onMediaClosed can be called
        // directly, as a close that arrives with no reward first.
        Field media = YumiVideo.class.getDeclaredField("mMedia");
        Field listener = YumiMedia.class.getDeclaredField("mListener");
        media.setAccessible(true);
        listener.setAccessible(true);
        ((IYumiMediaListener) listener.get(media.get(VideoFactory.getInstance().getPlatform("Yumi")))).onMediaClosed();
        assertEquals("closed before its reward", "dismissed v1 SKIPPED", events.get(events.size() - 1));
        // Two impressions on v1 reach its limit of two a day, so it is no longer ready.
        assertFalse("v1 may show twice a day", ad.isReady("v1"));
        Host.waitFor(100);
        assertEquals(1, server.count("event=1704&sspType=2&adType=1&blockId=v1"));

        // Pausing, stopping and destroying the activity must reach each platform; the checks read
        // what their SDKs log under KsyunAdSdk and YumiMedia, with onDestory matched exactly as it
        // is logged.
        controller.pause().stop().destroy();
        assertTrue(messages("KsyunAdSdk").contains("onPause"));
        assertTrue(messages("YumiMedia").contains("onDestory"));
    }

    /**
     * Collects, in log order, the messages Robolectric's ShadowLog captured for one tag.
     */
    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}

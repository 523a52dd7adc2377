/*
 * Rules are checked in order: on a mobile network nothing preloads; Wi-Fi lets p1's config be
 * fetched; p1's first priority config is chosen; isReady refuses a blank id, r0, none and i1
 * offline, each reported once under its own event; after i1 is shown it is refused again.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cocos.bridge.TJMainActivity;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.InterstitialConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.AdServer;
import host.Host;

/**
 * The rules an interstitial rests on, with src/test/server/interstitial's config: Wi-Fi only;
 * i1 shown once a day, r0 never drawn, p1 with two priority configs, "none" on a platform the SDK
 * does not have, stray on a platform with no app info (preloading passes it by).
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialRulesTest {

    @Test
    public void gatesRefuseWithTheirReasonAndPriorityComesFirst() throws Exception {
        // The server answers from the files in that directory.
        AdServer server = Host.install(new File("src/test/server/interstitial"));
        Activity activity = Robolectric.buildActivity(TJMainActivity.class).setup().get();
        // The network is set to mobile before init so the very first preload already sees it.
        Host.network(activity, "mobile");
        ValretixAds.init(activity, "app-key");
        ValretixInterstitialAd ad = new ValretixInterstitialAd(activity);
        Host.waitFor(500);
        assertEquals("Wi-Fi only: no preload on a mobile network", 0, server.count("/config?apiType=1"));
        Host.network(activity, "wifi");
        Host.waitFor(500);
        assertEquals(1, server.count("/config?apiType=1&adType=2&appKey=vx-app&blockId=p1"));

        assertTrue(ad.isReady("p1"));
        // The config processor for ad type 2; of p1's two priority configs, p-first is chosen.
        InterstitialConfigManager manager = (InterstitialConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(2, null);
        assertEquals("p-first", manager.chosePrioritBlockConfig("p1",
                manager.getThirdPartyBlockInfos().get("p1").getPrioritConfig()).getThirdPartyBlockId());
        Host.waitFor(500);

        assertFalse(ad.isReady(""));
        assertFalse(ad.isReady("r0"));
        // Passing false skips the rate draw that makes r0 fail.
        assertTrue("the rate draw can be skipped", ad.isReady("r0", false));
        assertFalse(ad.isReady("none"));
        Host.network(activity, "off");
        assertFalse(ad.isReady("i1"));
        // Events are sent in the background, so the test waits before counting them.
        Host.waitFor(200);
        // The trailing '&' makes this match only an empty block id, not the start of a longer one.
        assertEquals(1, server.count("event=1701&sspType=2&adType=2&blockId=&"));
        assertEquals(1, server.count("event=1705&sspType=2&adType=2&blockId=r0"));
        assertEquals(1, server.count("event=1702&sspType=2&adType=2&blockId=none"));
        assertEquals(1, server.count("event=1703&sspType=2&adType=2&blockId=i1"));

        Host.network(activity, "wifi");
        assertTrue(ad.isReady("i1"));
        ad.show(activity, "i1");
        // Showing i1 uses up its one show for the day.
        assertFalse("i1 may show once a day", ad.isReady("i1"));
        Host.waitFor(100);
        assertEquals(1, server.count("event=1704&sspType=2&adType=2&blockId=i1"));
    }
}

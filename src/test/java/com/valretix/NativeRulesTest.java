/*
 * Rules are checked in order: after loading, p1's first priority config is chosen and p1 has an
 * ad; the blocks left to load include stray, each listed once; a blank id, r0 and n1 offline get
 * no ad; after n1's exposure it gets none for the day, and each refusal is reported once.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cocos.bridge.TJMainActivity;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.NativeConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import host.AdServer;
import host.Host;

/**
 * The rules a native ad rests on, with src/test/server/native's config: n1 shown once a day, r0
 * never drawn, p1 with two priority configs, stray on a platform with no app info.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeRulesTest {

    @Test
    public void gatesRefuseWithTheirReasonAndPriorityComesFirst() throws Exception {
        AdServer server = Host.install(new File("src/test/server/native"));
        Activity activity = Robolectric.buildActivity(TJMainActivity.class).setup().get();
        ValretixAds.init(activity, "app-key");
        // The blocks n1, r0 and p1 are handed over when the ad is constructed.
        ValretixNativeAd ad = new ValretixNativeAd(activity, Arrays.asList("n1", "r0", "p1"));
        Host.waitFor(800);

        // The config processor for ad type 5 and block p1.
        NativeConfigManager manager = (NativeConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(5, "p1");
        assertEquals("p-first", manager.chosePrioritBlockConfig("p1",
                manager.getThirdPartyBlockInfos().get("p1").getPrioritConfig()).getThirdPartyBlockId());
        assertNotNull(ad.getNativeAdBeanPro("p1"));
        List<String> toLoad = new ArrayList<>();
        // getNotReadyNormal lists the blocks still to load.
        for (NormalPlatformBean bean : manager.getNotReadyNormal()) {
            toLoad.add(bean.getOurBlockId());
        }
        assertTrue("a block with no app info for its platform stays to load", toLoad.contains("stray"));
        assertEquals("each block is listed once", new HashSet<>(toLoad).size(), toLoad.size());

        assertNull(ad.getNativeAdBeanPro(""));
        assertNull(ad.getNativeAdBeanPro("r0"));
        Host.network(activity, "off");
        assertNull(ad.getNativeAdBeanPro("n1"));
        Host.network(activity, "wifi");
        Host.waitFor(500);
        // An exposure on a fresh FrameLayout counts as a show and uses up n1's one show for the
        // day.
        ad.onAdExposure(new android.widget.FrameLayout(activity), ad.getNativeAdBeanPro("n1"));
        assertNull("n1 may show once a day", ad.getNativeAdBeanPro("n1"));
        Host.waitFor(200);
        assertEquals(1, server.count("event=1705&sspType=2&adType=5&blockId=r0"));
        assertEquals(1, server.count("event=1703&sspType=2&adType=5&blockId=n1"));
        // No block id in the match, so any block's event of this kind counts, and there is exactly
        // one.
        assertEquals(1, server.count("event=1704&sspType=2&adType=5"));
    }
}

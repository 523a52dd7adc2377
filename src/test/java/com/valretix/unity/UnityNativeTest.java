/*
 * Drives native ads through ValretixAdsBridge the way Unity calls it: init, then a native request
 * for blocks n1 and n2, then reading the loaded ad and showing, clicking and closing it. The
 * checks cover what the bridge returns before and after loading, the impression counts per block
 * and per platform, the three event reports, a fresh config request after close, and the landing
 * page that the click opens.
 */
package com.valretix.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cocos.bridge.TJMainActivity;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.helper.ShowLimitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import host.AdServer;
import host.Host;

/** Native ads from Unity, through the ADX platform "Valretix". */
@RunWith(RobolectricTestRunner.class)
public class UnityNativeTest {

    @Test
    public void unityGetsShowsClicksAndClosesANativeAd() throws Exception {
        AdServer server = Host.install();
        Activity activity = Robolectric.buildActivity(TJMainActivity.class).setup().get();
        ValretixAdsBridge bridge = ValretixAdsBridge.getInstance();
        bridge.initValretixAds(activity, "app-key");
        bridge.initNativeAd(activity, "n1", "n2");
        // Ready is already true right after init, yet n1 has no data and an empty URL until
        // loading finishes.
        assertTrue(bridge.isNativeAdReady());
        assertNull(bridge.getNativeAdData("n1"));
        assertEquals("", bridge.getNativeAdUrl("n1"));
        Host.waitFor(800);
        assertEquals(server.url() + "creatives/native.png", bridge.getNativeAdUrl("n2"));
        NativeAdBeanPro bean = bridge.getNativeAdData("n1");
        assertEquals("Valretix", bean.platformName);
        assertEquals("n1", bean.ourBlockId);
        assertEquals(Collections.singletonList(server.url() + "creatives/native.png"), bean.imageUrl);

        // The count before the show is kept, because closing must add exactly one more config
        // request for n1.
        int configs = server.count("/config?apiType=2&adType=5&appKey=app-key&blockId=n1");
        bridge.showNativeAd(bean);
        bridge.clickNativeAd(bean);
        bridge.closeNativeAd(bean);
        Host.waitFor(300);
        assertEquals(1, ShowLimitHelper.getShowLimit("n1").getImpression());
        assertEquals(1, ShowLimitHelper.getShowLimit("nativeValretix").getImpression());
        assertEquals(configs + 1, server.count("/config?apiType=2&adType=5&appKey=app-key&blockId=n1"));
        // Each of the three event codes is reported exactly once for n1 on the Valretix platform.
        for (String event : new String[]{"05", "06", "07"}) {
            assertEquals(1, server.count("event=" + event + "&sspType=1&adType=5&blockId=n1&dspId=Valretix"));
        }
        // The click opens the creative's landing URL as the data of the next started activity.
        assertEquals(server.url() + "landing/native",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}

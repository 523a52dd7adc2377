/*
 * Drives ValretixSplashAd against the server configured from src/test/server/splash and checks how
 * each splash ends, through the events a shared Recorder appends: a cached config against a late
 * or failing server, an expired or unparseable cache, time-outs, and images refused for their
 * shape, corruption or lateness. Each test gets a fresh activity and SDK init from launch.
 * Afterwards close clears AdServer.delayed and stops the server. Assertions read events by index,
 * so the order of splash calls and the waits between them matter.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cocos.bridge.TJMainActivity;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.common.utils.PrefUtil;
import com.valretix.listener.SplashAdListener;
import com.valretix.strategy.SplashMediationStrategy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.AdServer;
import host.Host;

/**
 * The rules a splash rests on, with src/test/server/splash's config, whose ADX image is named after
 * the block: s1 fits the screen, "landscape" does not, "corrupt" does not decode.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRulesTest {
    private AdServer server;
    private Activity activity;
    /**
     * Shared by every Recorder in a test, so the indices used in the assertions follow the order
     * in which splashes were started and ended.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void launch() throws Exception {
        server = Host.install(new File("src/test/server/splash"));
        activity = Robolectric.buildActivity(TJMainActivity.class).setup().get();
        ValretixAds.init(activity, "app-key");
    }

    @After
    public void close() {
        // AdServer.delayed is static, so a value left here would slow matching requests in the
        // next test; delayMillis has no effect while delayed is empty.
        AdServer.delayed = "";
        server.stop();
    }

    private void splash(String ourBlockId) {
        FrameLayout container = new FrameLayout(activity);
        // Both dimensions are MATCH_PARENT (-1), so the splash gets the whole content area.
        activity.addContentView(container, new ViewGroup.LayoutParams(-1, -1));
        // The ad object is not kept; the splash is observed only through the Recorder's callbacks.
        new ValretixSplashAd(activity, container, ourBlockId, new Recorder());
    }

    /** Writes down what the splash shows and why it fails. */
    private class Recorder implements IValretixAdsListener, SplashAdListener {
        public void onAdsReady(String id) {
        }

        public void onAdsPresent(String id) {
            events.add("present " + id);
        }

        public void onAdsClick(String id) {
        }

        public void onAdSkip(long millisUntilFinished) {
        }

        public void onAdsDismissed(String id, ValretixAds.FinishState state) {
        }

        public void onAdsFailure(String id, ValretixAdsError error, String message) {
            events.add("failure " + id + " " + message);
        }
    }

    @Test
    public void aLateServerLeavesTheCachedConfigInChargeUntilItExpires() throws Exception {
        splash("s1");
        Host.waitFor(500);
        // Only the mediation config (apiType=2, which AdServer serves from mediation_4.json here)
        // is slowed by 4 s; the second splash must still present within the 3.5 s wait from what
        // the first one cached.
        AdServer.delayed = "apiType=2&adType=4";
        AdServer.delayMillis = 4000;
        splash("s1");
        Host.waitFor(3500);
        assertEquals("[present s1, present s1]", events.toString());
        Host.waitFor(1000);
        // After the delayed answer has had time to arrive, the apiType=1 request count stays at
        // two, one per splash.
        assertEquals("the late answer is discarded", 2, server.count("/config?apiType=1&adType=4"));

        // Backdating the sync time by 31 minutes makes the cache count as expired, so this splash
        // must wait for the server, which is still held back 4 s, and it fails within 3.5 s.
        PrefUtil.putLong("lastUpdateTimestamp", System.currentTimeMillis() - 31 * 60 * 1000);
        splash("s1");
        Host.waitFor(3500);
        assertEquals("failure s1 It need sync config because the config over lifecycle.", events.get(2));

        // The extra second lets the previous splash's delayed request finish before the timestamp
        // and cache are reset below.
        Host.waitFor(1000);
        PrefUtil.putLong("lastUpdateTimestamp", System.currentTimeMillis());
        // A lone "{" is not valid JSON, while the fresh timestamp keeps the cache in use, so
        // parsing is what fails.
        PrefUtil.putString("splash_data", "{");
        splash("s1");
        Host.waitFor(3500);
        assertEquals("a cached config that does not parse fails", "failure s1 Splash config parse error.", events.get(3));
        Host.waitFor(1000);
        // This splash presents from the cache. The server is then stopped while its delayed
        // request is still outstanding, and the resulting failure must add no event.
        splash("s1");
        Host.waitFor(3500);
        server.stop();
        Host.waitFor(500);
        assertEquals("the request failing after the cache has answered is dropped",
                "[present s1]", events.subList(4, events.size()).toString());
        // Leaves a running server for close to stop.
        server = Host.install(new File("src/test/server/splash"));
    }

    @Test
    public void failuresEndTheSplash() throws Exception {
        splash("s1");
        Host.waitFor(500);
        // The first splash presented. The second is started with the server down and ends on the
        // request failure alone.
        server.stop();
        splash("s1");
        Host.waitFor(3500);
        assertEquals("a failed request is final", "[present s1, failure s1 Http onRequestFailed]", events.toString());

        server = Host.install(new File("src/test/server/splash"));
        // A new AdServer binds port 0 and so gets a new port, and init runs again against it.
        ValretixAds.init(activity, "app-key");
        // Delaying the dsp config (apiType=1) by 4 s holds the answer past the preload time-out,
        // which must fire within the 4.5 s wait.
        AdServer.delayed = "apiType=1&adType=4";
        AdServer.delayMillis = 4000;
        splash("s1");
        Host.waitFor(4500);
        assertEquals("failure s1 preload time out", events.get(2));
        // Only three events, so the answer arriving after the time-out reports nothing more.
        assertEquals(3, events.size());
        splash("s1");
        Host.waitFor(3500);
        server.stop();
        Host.waitFor(500);
        assertEquals("the platform failing after the time-out is dropped",
                "[failure s1 preload time out]", events.subList(3, events.size()).toString());
        server = Host.install(new File("src/test/server/splash"));

        // The stored mediation config with serverInfo removed is parsed straight into a
        // SplashMediationStrategy, skipping the network, so the missing key alone causes the
        // failure.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/mediation_4.json").toPath()), "UTF-8"));
        config.remove("serverInfo");
        new SplashMediationStrategy(activity, new FrameLayout(activity), "app-key", "s1", new Recorder())
                .parseData(HttpHelper.parseMediationConfig(config));
        assertEquals("failure s1 serverInfo is null", events.get(4));
    }

    @Test
    public void imagesThatDoNotFitTheScreenAreRefused() throws Exception {
        // Both splashes run at once, so contains is used because their failures may arrive in
        // either order.
        splash("landscape");
        splash("corrupt");
        Host.waitFor(500);
        assertTrue(events.contains("failure landscape adx splash portrait but imgheight < imgwidth"));
        assertTrue(events.contains("failure corrupt img File corruption, delete!!!"));

        // Only the s1 creative download is slowed, by more than the splash waits. The 5 s wait
        // lets the image arrive, and the count of three shows it adds nothing.
        AdServer.delayed = "creatives/s1.png";
        AdServer.delayMillis = 4000;
        splash("s1");
        Host.waitFor(5000);
        assertEquals("one failure a splash, and an image later than the wait time shows nothing",
                "failure s1 SplashAd parseData getTimeOut", events.get(2));
        assertEquals(3, events.size());
    }
}

/*
 * Launches the way the app does, through JumpActivity, which finishes and passes its intent on to
 * TJMainActivity. Tests then check that Main.init initialises the SDK, that destroying the
 * activity shuts it down, that a second init through the bridge replaces the app key, and that a
 * network change makes the video module preload or, without a stored config, fetch one.
 */
package com.m4399.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cocos.bridge.TJMainActivity;
import com.cocos.tjutil.JumpActivity;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.properties.ClientProperties;
import com.valretix.unity.ValretixAdsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.AdServer;
import host.Host;

/** The launch, the SDK's init from script and from Unity, network changes. */
@RunWith(RobolectricTestRunner.class)
public class MainLaunchTest {
    private AdServer server;
    private ActivityController<TJMainActivity> controller;

    /**
     * The server is installed before any activity so the SDK's server URL already points at it.
     */
    @Before
    public void launch() throws Exception {
        server = Host.install();
        JumpActivity jump = Robolectric.buildActivity(JumpActivity.class).setup().get();
        Intent next = shadowOf(jump).getNextStartedActivity();
        assertTrue(jump.isFinishing());
        // TJMainActivity is built from the very intent JumpActivity started.
        controller = Robolectric.buildActivity(TJMainActivity.class, next).setup();
        // Main keeps the activity of the process; each test is a new process with a new activity.
        Main.mActivity = controller.get();
    }

    /**
     * One test destroys the activity itself, so teardown skips destroying it a second time.
     */
    @After
    public void close() {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void theActivityLifecycleReachesTheSdkThroughMain() {
        Main.init("app-key");
        // Init is posted to the main thread, so the looper idles before the SDK reports ready.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ValretixAds.isInit());
        controller.pause().stop().destroy();
        assertFalse(ValretixAds.isInit());
    }

    @Test
    public void scriptAndUnityInitTheSdk() {
        Main.init("app-key");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ValretixAds.isInit());
        assertEquals("app-key", ClientProperties.getAppKey());
        assertSame(RuntimeEnvironment.getApplication(), ClientProperties.getApplicationContext());
        // SERVER_URL was pointed at the local server by Host.install.
        assertEquals(server.url(), ValretixAdsConfig.SERVER_URL);

        ValretixAdsBridge bridge = ValretixAdsBridge.getInstance();
        // A second init with another key overwrites the app key from script.
        bridge.initValretixAds(controller.get(), "unity-key");
        assertTrue(bridge.isValretixAdsReady());
        assertTrue(bridge.isValretixAdsSupported());
        assertEquals("unity-key", ClientProperties.getAppKey());
    }

    @Test
    public void aNetworkChangeReachesTheVideoModule() throws Exception {
        Main.init("app-key");
        Main.initVideo("v1");
        Host.waitFor(500);
        // yumiLoad is the load event of the second adapter, sent with an empty block id.
        String yumiLoad = "event=03&sspType=2&adType=1&blockId=&dspId=Yumi";
        int configs = server.count("/config?apiType=2&adType=1");
        assertEquals(0, server.count(yumiLoad));

        // Going off and back on Wi-Fi counts as a change; with a stored config the module preloads
        // without fetching the config again.
        Host.network(RuntimeEnvironment.getApplication(), "off");
        Host.network(RuntimeEnvironment.getApplication(), "wifi");
        Host.waitFor(500);
        assertEquals("with config the module preloads the next platform", 1, server.count(yumiLoad));
        assertEquals(configs, server.count("/config?apiType=2&adType=1"));

        // Dropping video_global_config from the SharedPreferences file means the next change has
        // to fetch the config.
        RuntimeEnvironment.getApplication().getSharedPreferences("ValretixAds", 0).edit().remove("video_global_config").commit();
        Host.network(RuntimeEnvironment.getApplication(), "wifi");
        Host.waitFor(500);
        assertEquals("without config it syncs it", configs + 1, server.count("/config?apiType=2&adType=1"));
    }
}

/*
 * Follows a splash ad from script through a local server. initSplash loads and shows a splash
 * whose skip control counts down from 5. Skipping removes it and reports; a later isSplashReady
 * loads the next one. Letting the countdown run out also removes it, and showSplash with nothing
 * ready loads a new one.
 */
package com.m4399.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cocos.bridge.TJMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import host.AdServer;
import host.Host;

/** Splash ads from script, through the ADX splash platform and SplashAdxStrategy. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void scriptShowsASplashThatIsSkippedOrRunsOut() throws Exception {
        AdServer server = Host.install();
        ActivityController<TJMainActivity> controller = Robolectric.buildActivity(TJMainActivity.class).setup();
        Main.init("app-key");
        Main.initSplash("s1");
        Host.waitFor(500);
        assertTrue(Main.isSplashReady());
        View skip = skips(controller.get()).get(0);
        // The skip control shows the seconds left, starting at 5.
        assertEquals("跳过 5", ((android.widget.TextView) skip).getText().toString());
        assertEquals(1, server.count("event=05&sspType=1&adType=4&blockId=s1&dspId=Valretix"));

        // The ad's dismissal waits for the activity to come back to the front.
        controller.pause().resume();
        // The click removes the skip control at once.
        skip.performClick();
        assertEquals(0, skips(controller.get()).size());
        // With nothing ready, this call starts loading the next splash, which the check below
        // finds ready.
        assertFalse(Main.isSplashReady());
        Host.waitFor(500);
        assertEquals(1, server.count("event=16&sspType=1&adType=4&blockId=s1"));
        assertTrue("isSplashReady loaded the next one", Main.isSplashReady());

        controller.pause().resume();
        // 5.5 s is longer than the 5-second countdown.
        Host.waitFor(5500);
        assertEquals("the countdown ran out", 0, skips(controller.get()).size());
        // Two splashes have now ended, one skipped and one run out, and the count is 2.
        assertEquals(2, server.count("event=07&sspType=1&adType=4&blockId=s1"));
        Main.showSplash();
        Host.waitFor(500);
        assertEquals("showSplash with nothing ready loads one", 1, skips(controller.get()).size());
    }

    /** The skip controls on screen. */
    private static ArrayList<View> skips(TJMainActivity activity) {
        // Skip controls are matched by their text 跳过, and an empty list means no splash is on
        // screen.
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, "跳过", View.FIND_VIEWS_WITH_TEXT);
        return views;
    }
}

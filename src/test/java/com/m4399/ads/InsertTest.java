/*
 * Follows an interstitial through a local ad server: init and initInsert load a creative; showing
 * reports an event and a tracking hit; a click opens the landing page and reports; closing removes
 * the view, reports, fetches the config again and leaves the next ad ready.
 */
package com.m4399.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cocos.bridge.TJMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import host.AdServer;
import host.Host;

/** An interstitial from script, through the ADX platform "Valretix". */
@RunWith(RobolectricTestRunner.class)
public class InsertTest {

    @Test
    public void scriptShowsAnInterstitialAndTheNextOneLoadsAfterItCloses() throws Exception {
        // Host.install starts the local server, points the SDK at it and counts every request
        // path.
        AdServer server = Host.install();
        TJMainActivity activity = Robolectric.buildActivity(TJMainActivity.class).setup().get();
        Main.init("app-key");
        Main.initInsert("i1");
        assertFalse(Main.isInsertReady());
        // Loading runs in the background and ends only after the creative has been fetched, once.
        Host.waitFor(800);
        assertTrue(Main.isInsertReady());
        assertEquals(1, server.count("/creatives/interstitial.png"));

        Main.showInsert();
        Host.waitFor(100);
        // The close button is looked up now, while the ad is on screen, and clicked later.
        View close = find(activity, "close");
        assertEquals(1, server.count("event=05&sspType=1&adType=2&blockId=i1&dspId=Valretix"));
        assertEquals(1, server.count("/track/show?block=i1"));

        find(activity, "ad").performClick();
        Host.waitFor(100);
        assertEquals(server.url() + "landing/interstitial",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals(1, server.count("event=06&sspType=1&adType=2&blockId=i1"));

        // Config fetches are counted before closing so the +1 below shows the reload that closing
        // starts.
        int configs = server.count("/config?apiType=2&adType=2");
        close.performClick();
        assertNull(find(activity, "close"));
        Host.waitFor(800);
        assertEquals(1, server.count("event=07&sspType=1&adType=2&blockId=i1"));
        assertEquals(configs + 1, server.count("/config?apiType=2&adType=2"));
        assertTrue(Main.isInsertReady());
    }

    /**
     * Finds the first view with the given content description, or null, which is how the test
     * shows the ad has gone.
     */
    private static View find(TJMainActivity activity, String description) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return views.isEmpty() ? null : views.get(0);
    }
}

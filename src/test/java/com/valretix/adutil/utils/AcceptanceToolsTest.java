/*
 * Turns on ValretixAdsConfig.DEV_MODE, starts the game activity in the foreground, and checks the
 * floating acceptance button and the panel it opens. Each of the panel's three buttons fills the
 * same ListView (id 400), with base info, the synced config or a log of SDK calls. Windows are
 * found among WindowManagerGlobal's root views, and the main looper is idled after each click so
 * that posted UI work runs before anything is read.
 */
package com.valretix.adutil.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cocos.bridge.TJMainActivity;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import host.Host;

/** The dev-mode acceptance panel over the game. */
@RunWith(RobolectricTestRunner.class)
public class AcceptanceToolsTest {

    @Test
    public void devModeShowsThePanelOfBaseInfoConfigsAndCalls() throws Exception {
        Host.install();
        ValretixAdsConfig.DEV_MODE = true;
        ActivityController<TJMainActivity> controller = Robolectric.buildActivity(TJMainActivity.class).setup();
        // The activity is marked as in the foreground before init; the button is looked for once
        // the interstitial is created and 500 ms have passed.
        Host.foreground(controller.get(), true);
        ValretixAds.init(controller.get(), "app-key");
        new ValretixInterstitialAd(controller.get());
        Host.waitFor(500);
        // The button is the window rooted in a LinearLayout; the panel it opens is the window
        // rooted in a RelativeLayout.
        View button = window(LinearLayout.class);
        assertTrue(button.isShown());

        button.performClick();
        ViewGroup panel = (ViewGroup) window(android.widget.RelativeLayout.class);
        ListView list = panel.findViewById(400);
        assertTrue(show(panel, "基础信息", list).contains("SDKVersion：3.11.0\n"));
        assertTrue(show(panel, "基础信息", list).contains("Appkey：app-key\n"));
        assertTrue(show(panel, "配置下发", list).contains("\"thirdPartyName\": \"Valretix\""));
        assertTrue(show(panel, "接口调用", list).contains(" ValretixInterstitialAd 初始化"));
        int shown = list.getAdapter().getCount();
        // The list does not pick up a call logged after the call log was shown, even after a
        // forced layout; it appears only once that button is pressed again.
        AcceptanceTools.getInstance().setInterfaceInfo("late call\n\n");
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals("an entry added while the list shows waits for the next press", shown, list.getAdapter().getCount());
        assertTrue(show(panel, "接口调用", list).endsWith("late call\n\n"));

        // The close control is the panel's last child.
        panel.getChildAt(panel.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the close control removes the panel", panel.isAttachedToWindow());
        // Pausing and stopping the activity detaches the floating button.
        controller.pause().stop();
        assertFalse("stop hides the button", button.isAttachedToWindow());
    }

    /** Presses the panel's button, then gives what its list shows. */
    private static String show(ViewGroup panel, String button, ListView list) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches on the visible text, and the first match is taken as the
        // button.
        panel.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Idling runs the click's posted work so that the adapter holds the new items; the items
        // are joined with no separator, so callers match substrings.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(list.getAdapter().getItem(i));
        }
        return text.toString();
    }

    /**
     * Scans every root view. When several match, the last one listed is returned, and when none is
     * of the type, null is returned.
     */
    private static View window(Class<?> type) {
        View found = null;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            found = type.isInstance(root) ? root : found;
        }
        return found;
    }
}

/*
 * Checks Main's banner calls: initBanner adds a container to the content frame at the top edge,
 * 320 dp wide and centred; setBannerUp(false) adds a new container at the bottom and hides the old
 * one; closeBanner and showBanner toggle its visibility.
 */
package com.m4399.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cocos.bridge.TJMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The banner's container at the top or bottom edge, shown and hidden. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void scriptPlacesShowsAndHidesTheBanner() {
        TJMainActivity activity = Robolectric.buildActivity(TJMainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertFalse("no banner before initBanner", Main.isBannerReady());
        // With 1 and 0 as the last two arguments, the container goes to the top edge.
        Main.initBanner("b1", 1, 0);
        idle();
        assertTrue(Main.isBannerReady());
        View top = content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) top.getLayoutParams();
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, params.gravity);
        // 320 dp to pixels, rounded by adding 0.5; at density 1 this is 320.
        assertEquals((int) (320 * activity.getResources().getDisplayMetrics().density + 0.5f), params.width);

        Main.setBannerUp(false);
        idle();
        // Moving the banner appends a new view rather than moving the old one, which is why the
        // old one is checked for GONE.
        View bottom = content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) bottom.getLayoutParams()).gravity);
        assertEquals(View.GONE, top.getVisibility());

        Main.closeBanner();
        idle();
        assertEquals(View.GONE, bottom.getVisibility());
        Main.showBanner();
        idle();
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    /**
     * Banner work is posted to the main thread, so each step needs the looper idled before its
     * result shows.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

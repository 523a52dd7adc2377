/*
 * Checks two things TJMainActivity does on start: it lays a launch image over its content until
 * removeLaunchImage runs, and it creates the classes named in register_class or through
 * TJSDKWrapper.registerClass and passes lifecycle callbacks to them.
 */
package com.cocos.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TJMainActivityTest {

    @Test
    public void launchImageShowsUntilRemoved() {
        TJMainActivity activity = Robolectric.buildActivity(TJMainActivity.class).setup().get();
        assertArrayEquals(new String[]{"com.m4399.ads.Main"},
                activity.getResources().getStringArray(R.array.register_class));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The launch layout is the last child added to the content frame, and its first child is
        // the image.
        ViewGroup launch = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ImageView image = (ImageView) launch.getChildAt(0);
        // getDrawable(activity, "splash") resolves a resource id by name, which must match the id
        // the image's drawable came from.
        assertEquals(activity.getDrawable(activity, "splash"), shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, launch.getVisibility());

        TJMainActivity.removeLaunchImage();
        // Removal is posted to the main looper, so the layout is still visible until the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, launch.getVisibility());
    }

    @Test
    public void eachRegisteredClassGetsEachCallbackOnce() {
        ActivityController<TJMainActivity> controller = Robolectric.buildActivity(TJMainActivity.class).setup();
        // java.lang.Integer has no no-argument constructor, so creating it fails; Hook is
        // registered after it to show that the failure does not stop later classes.
        TJSDKWrapper.registerClass("java.lang.Integer");
        TJSDKWrapper.registerClass(Hook.class.getName());
        // Recreating builds a new activity that creates the registered classes again, which is
        // where a second Main could appear.
        controller.recreate();
        // The log and counter are reset so that only the pause and resume below are counted.
        ShadowLog.clear();
        Hook.resumes = 0;
        controller.pause().resume();
        assertEquals("a class that cannot be made spoils no later class", 1, Hook.resumes);
        int resumes = 0;
        // Main logs "onResume" under this tag once per instance, so a count above 1 would mean it
        // was registered twice.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos_M4399Ads")) {
            resumes += item.msg.equals("onResume") ? 1 : 0;
        }
        assertEquals("a recreated activity registers Main no second time", 1, resumes);
    }

    /** A registered class that counts its onResume calls. */
    public static class Hook {
        /**
         * Static because the activity makes its own Hook instances, which the test cannot reach.
         */
        static int resumes;

        public void onResume() {
            resumes++;
        }
    }
}

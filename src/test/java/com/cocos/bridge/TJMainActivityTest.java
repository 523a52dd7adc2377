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

@RunWith(RobolectricTestRunner.class)
public class TJMainActivityTest {

    @Test
    public void launchImageShowsUntilRemoved() {
        TJMainActivity activity = Robolectric.buildActivity(TJMainActivity.class).setup().get();
        assertArrayEquals(new String[]{"com.m4399.ads.Main"},
                activity.getResources().getStringArray(R.array.register_class));

        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup launch = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ImageView image = (ImageView) launch.getChildAt(0);
        assertEquals(activity.getDrawable(activity, "splash"), shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, launch.getVisibility());

        TJMainActivity.removeLaunchImage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, launch.getVisibility());
    }
}

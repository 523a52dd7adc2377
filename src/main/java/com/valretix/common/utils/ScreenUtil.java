/*
 * Reads the screen's pixel size and orientation from the context's resources, so the values follow
 * the current configuration.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The screen's size in pixels and its orientation.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait(Context context) {
        // Anything that is not landscape, including an undefined orientation, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}

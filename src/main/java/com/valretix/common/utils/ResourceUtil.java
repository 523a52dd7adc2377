package com.valretix.common.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's images, kept in the app's assets.
 */
public class ResourceUtil {

    /**
     * The asset image with this file name, or null when it cannot be read.
     */
    public static Drawable getDrawableResource(Context context, String fileName) {
        try {
            // Only an IOException gives null. Data that opens but does not decode still gives a
            // drawable, which holds no bitmap.
            InputStream in = context.getAssets().open(fileName);
            try {
                return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
            } finally {
                // Runs whether decoding returns or throws. A failing close also ends in the catch
                // below.
                in.close();
            }
        } catch (IOException e) {
            LogUtil.w("ValretixAds_ResourceUtil", "no asset " + fileName + ": " + e);
            return null;
        }
    }
}

package com.valretix.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads image files.
 */
public class BitmapUtil {

    /**
     * The image's {width, height}, or {-1, -1} when the file does not decode.
     */
    public static int[] getImageDimenByPathName(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size, with no pixels. decodeFile then returns null and fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new int[]{-1, -1};
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Decodes the image, halving its size while it stays at least reqWidth by reqHeight.
     */
    public static Bitmap getBitmapFromFile(String path, int reqWidth, int reqHeight) {
        // With positive requested sizes, an unreadable file gives {-1, -1}, the loop does not run,
        // and decodeFile is tried once at full size.
        int[] size = getImageDimenByPathName(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Halves while the next size still covers the request. A 4000x3000 image for 1000x1000
        // gives 2 (2000x1500), then stops, since 1000x750 is too short.
        while (size[0] / (options.inSampleSize * 2) >= reqWidth && size[1] / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}

package com.valretix.adutil.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

/**
 * Facts about the app process and names taken from URLs.
 */
public class IdsUtil {

    /**
     * True unless the app's process is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses may return null. That is treated as an empty list, so the app
        // then counts as in the background.
        for (ActivityManager.RunningAppProcessInfo process : processes == null
                ? java.util.Collections.<ActivityManager.RunningAppProcessInfo>emptyList() : processes) {
            // Only the process named exactly as the package counts; the app's other processes are
            // passed over.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /**
     * The app's channel, from its meta-data VALRETIX_CHANNEL; "" when there is none.
     */
    public static String getChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Any meta-data type is turned into text, so a channel declared as a number comes back
            // as its digits.
            Object channel = metaData == null ? null : metaData.get("VALRETIX_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The last path segment of the URL, without its query; null for an empty URL.
     */
    public static String getFileAllNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }
}

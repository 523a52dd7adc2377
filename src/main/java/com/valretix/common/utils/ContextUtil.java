package com.valretix.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Facts about the device and the app.
 */
public class ContextUtil {

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isConnected(context);
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getSimpleNetwork(Context context) {
        switch (NetworkUtil.getNetworkType(context)) {
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_MOBILE:
                return "mobile";
            // Any other network type, including an unknown one, reports "none".
            default:
                return "none";
        }
    }

    /**
     * A random id made once and kept in the SDK's preference file.
     */
    public static String getUUID(Context context) {
        // The id lives under key "uuid" in the "ValretixAds" preferences, so clearing the app's
        // data makes a new one.
        SharedPreferences preferences = context.getSharedPreferences("ValretixAds", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // apply writes in the background. Later calls in this process still read the id from
            // the in-memory preferences.
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the URI (a web page or a deep link) in the app that handles it; false when there is
     * none.
     */
    public static boolean openUri(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such
            // as the application.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.w("ValretixAds_ContextUtil", "nothing opens " + uri);
            return false;
        }
    }
}

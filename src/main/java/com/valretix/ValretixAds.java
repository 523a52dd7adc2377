/*
 * Starts and stops the ad SDK for the process. init stores the context, app key and session in
 * ClientProperties, picks the cache directories and the server URL, and registers one connectivity
 * receiver. That receiver forwards each broadcast's action to whichever interstitial, video and
 * native modules are in ClientProperties.sdkMap. The lifecycle methods pass the host activity's
 * events on to ValretixVideoAd. onDestroy undoes init, so init has to run again before further
 * use. sInit and sReceiver are static and shared by every caller.
 */
package com.valretix;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.properties.ClientProperties;

import java.io.File;

/**
 * Entry point of the SDK: init once with the app key before any ad module, then hand it the host
 * activity's lifecycle.
 */
public class ValretixAds {
    private static final String TAG = "ValretixAds";
    /**
     * Set at the end of init and cleared by onDestroy.
     */
    private static boolean sInit = false;
    /**
     * Kept so that a repeated init registers no second receiver, and so that onDestroy can
     * unregister the one that was registered.
     */
    private static BroadcastReceiver sReceiver;

    public enum FinishState {
        COMPLETED, SKIPPED, ERROR
    }

    /**
     * Sets the client properties, the preference file, the cache paths and the ad server, and
     * starts handing connectivity changes to the ad modules; the SDK is ready when it returns.
     */
    public static synchronized void init(Context context, String appKey) {
        LogUtil.i(TAG, "init " + appKey);
        // The receiver and the stored properties get the application context, not the calling
        // activity.
        final Context appContext = context.getApplicationContext();
        ClientProperties.setApplicationContext(appContext);
        ClientProperties.setAppKey(appKey);
        ClientProperties.setLandingTime();
        ClientProperties.setSessionId();
        PrefUtil.getInstance(appContext, "ValretixAds");

        File external = appContext.getExternalFilesDir(null);
        // getExternalFilesDir can return null, for example when shared storage is unavailable; the
        // internal files dir is then used. Every cache path below hangs off this root, e.g. root +
        // "/video/".
        String root = (external != null ? external : appContext.getFilesDir()).getAbsolutePath();
        ValretixAdsConfig.AD_SPLASH_ROOT_PATH = root + "/splash/";
        ValretixAdsConfig.AD_VIDEO_ROOT_PATH = root + "/video/";
        ValretixAdsConfig.AD_HTML_ROOT_PATH = root + "/html/";
        ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH = root + "/interstitial/";
        ValretixAdsConfig.AD_NATIVE_ROOT_PATH = root + "/native/";
        try {
            Bundle metaData = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String server = metaData == null ? null : metaData.getString("VALRETIX_SERVER_URL");
            ValretixAdsConfig.SERVER_URL = server == null || server.endsWith("/") ? server : server + "/";
        } catch (PackageManager.NameNotFoundException e) {
            // Only logged; SERVER_URL keeps whatever value it had, and init carries on.
            LogUtil.e(TAG, "no ad server setting: " + e);
        }

        if (sReceiver == null) {
            // Modules are looked up when each broadcast arrives, so modules created after init
            // still get events. Any module absent from sdkMap is skipped.
            sReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    String action = intent.getAction();
                    Object interstitial = ClientProperties.sdkMap.get("interstitial");
                    if (interstitial != null) {
                        ((ValretixInterstitialAd) interstitial).onMessageReceived(action);
                    }
                    Object video = ClientProperties.sdkMap.get("video");
                    if (video != null) {
                        ((ValretixVideoAd) video).onMessageReceived(action);
                    }
                    Object nativeAd = ClientProperties.sdkMap.get("native");
                    if (nativeAd != null) {
                        ((ValretixNativeAd) nativeAd).onMessageReceived(action);
                    }
                }
            };
            // Registered on the application context, so it stays registered past any activity
            // until onDestroy removes it.
            appContext.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        sInit = true;
    }

    public static boolean isInit() {
        return sInit;
    }

    /**
     * True when the device's API level is high enough and the app holds the network permissions.
     */
    public static boolean isSupported() {
        Context context = ClientProperties.getApplicationContext();
        // ICE_CREAM_SANDWICH is API 14. Before init the stored context is null, and this returns
        // false.
        return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void onStart() {
        ValretixVideoAd.onStart();
    }

    public static void onResume() {
        ValretixVideoAd.onResume();
    }

    public static void onPause() {
        ValretixVideoAd.onPause();
    }

    public static void onStop() {
        ValretixVideoAd.onStop();
        // AcceptanceTools only gets lifecycle events in DEV_MODE.
        if (ValretixAdsConfig.DEV_MODE) {
            AcceptanceTools.getInstance().onStop();
        }
    }

    /**
     * Ends the session: the ad modules are dropped and a new init is needed.
     */
    public static synchronized void onDestroy() {
        ValretixVideoAd.onDestroy();
        if (ValretixAdsConfig.DEV_MODE) {
            AcceptanceTools.getInstance().onDestroy();
        }
        // The receiver is removed before ClientProperties.onDestroy, because the context used to
        // unregister it is read from ClientProperties.
        if (sReceiver != null) {
            ClientProperties.getApplicationContext().unregisterReceiver(sReceiver);
            sReceiver = null;
        }
        ClientProperties.onDestroy();
        sInit = false;
    }
}

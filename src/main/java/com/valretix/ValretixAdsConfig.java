package com.valretix;

/**
 * Process-wide settings of the SDK. The paths and the server URL are set by ValretixAds.init.
 */
public class ValretixAdsConfig {
    /** Turns on the acceptance panel (AcceptanceTools) and the interface log it shows. */
    public static boolean DEV_MODE = false;
    public static boolean adviewStatus = false;

    // Cache directories for downloaded creatives, each ending in "/".
    public static String AD_SPLASH_ROOT_PATH;
    /**
     * These stay null until ValretixAds.init. A path concatenated before then starts with the text
     * "null".
     */
    public static String AD_VIDEO_ROOT_PATH;
    public static String AD_HTML_ROOT_PATH;
    public static String AD_INTERSTITIAL_ROOT_PATH;
    public static String AD_NATIVE_ROOT_PATH;

    /** Base URL of the ad server, ending in "/"; from the manifest meta-data VALRETIX_SERVER_URL. */
    public static String SERVER_URL;
}

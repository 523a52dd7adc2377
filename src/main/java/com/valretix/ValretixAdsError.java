package com.valretix;

/**
 * Errors the SDK reports to listeners; the name is what reaches Unity.
 */
public enum ValretixAdsError {
    /**
     * HttpHelper reports CONFIG_ERROR for I/O failures and CONFIG_DATA_ERROR for a body that is
     * not valid JSON.
     */
    CONFIG_ERROR, CONFIG_DATA_ERROR, INTERNAL_ERROR, SHOW_ERROR, SPLASH_CONFIG_ERROR, SPLASH_CONFIG_TIMEOUT
}

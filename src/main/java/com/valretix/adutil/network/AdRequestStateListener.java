package com.valretix.adutil.network;

import com.valretix.ValretixAdsError;

import java.util.Map;

/**
 * Told how a config request went; called on the main thread.
 */
public interface AdRequestStateListener {
    /**
     * Unlike the other two, this one runs synchronously on the thread that calls getConfig.
     */
    void onRequestStart();

    void onRequestSuccess(int adType, Map<String, Object> result);

    void onRequestFailed(int adType, ValretixAdsError error);
}

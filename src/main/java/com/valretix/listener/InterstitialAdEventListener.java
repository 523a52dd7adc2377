/*
 * Callbacks that an interstitial or native platform sends for one block: failure, show, click,
 * close and cache ready.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

/**
 * Events of an interstitial or native platform.
 */
public interface InterstitialAdEventListener {
    void onAdFailed(String ourBlockId, ValretixAdsError error, String message);

    /**
     * platformName tells which platform showed the ad.
     */
    void onAdShow(String ourBlockId, String platformName);

    void onAdClick(String ourBlockId);

    void onAdClose(String ourBlockId);

    void onCacheReady(String ourBlockId);
}

package com.valretix.listener;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;

/**
 * Events of a splash platform or strategy.
 */
public interface SplashAdListener {
    /**
     * ValretixSplash calls this only once the fetched data holds an ad.
     */
    void onAdsReady(String ourBlockId);

    void onAdsPresent(String ourBlockId);

    void onAdsClick(String ourBlockId);

    /** @param millisUntilFinished the time the countdown still had when the ad was skipped */
    void onAdSkip(long millisUntilFinished);

    void onAdsDismissed(String ourBlockId, ValretixAds.FinishState finishState);

    /**
     * ValretixSplash calls this on a failed or empty fetch, after setting status 4.
     */
    void onAdsFailure(String ourBlockId, ValretixAdsError error, String message);
}

package com.valretix;

/**
 * Events of an ad, each with our block id.
 */
public interface IValretixAdsListener {
    void onAdsReady(String ourBlockId);

    void onAdsPresent(String ourBlockId);

    void onAdsClick(String ourBlockId);

    /**
     * finishState says whether the ad completed, was skipped or ended in error.
     */
    void onAdsDismissed(String ourBlockId, ValretixAds.FinishState finishState);

    void onAdsFailure(String ourBlockId, ValretixAdsError error, String message);
}

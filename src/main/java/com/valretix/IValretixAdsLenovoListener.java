package com.valretix;

/**
 * Ad events plus the start of a Lenovo video.
 */
public interface IValretixAdsLenovoListener extends IValretixAdsListener {
    /**
     * Called in addition to the inherited events, with the same block id.
     */
    void onLenovoStart(String ourBlockId);
}

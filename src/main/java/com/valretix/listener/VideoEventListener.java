/*
 * Callbacks a video platform sends for one block as its video loads, plays and ends.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

/**
 * Events of a video platform.
 */
public interface VideoEventListener {
    void onVideoReady(String ourBlockId);

    void onVideoFailed(String ourBlockId, ValretixAdsError error, String message);

    void onVideoStarted(String ourBlockId, String platformName);

    void onVideoFinished(String ourBlockId, boolean completed);

    void onVideoClick(String ourBlockId);

    /**
     * Unlike onVideoFailed, this carries only the block id, with no error or message.
     */
    void onPlayFailed(String ourBlockId);
}

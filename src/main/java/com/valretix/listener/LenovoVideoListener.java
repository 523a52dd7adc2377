package com.valretix.listener;

/**
 * Video events plus the start of a Lenovo video.
 */
public interface LenovoVideoListener extends VideoEventListener {
    void onLenovoStart(String ourBlockId);
}

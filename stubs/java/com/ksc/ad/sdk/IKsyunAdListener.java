package com.ksc.ad.sdk;

/** Stand-in for the Kingsoft ad SDK's playback callback (the SDK is not available). */
public interface IKsyunAdListener {
    void onShowSuccess(String adSlotId);

    void onShowFailed(String adSlotId, int code, String message);

    void onADComplete(String adSlotId);

    void onADClick(String adSlotId);

    void onADClose(String adSlotId);
}

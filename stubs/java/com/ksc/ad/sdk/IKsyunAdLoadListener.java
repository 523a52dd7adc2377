package com.ksc.ad.sdk;

/** Stand-in for the Kingsoft ad SDK's load callback (the SDK is not available). */
public interface IKsyunAdLoadListener {
    void onAdInfoSuccess();

    void onAdInfoFailed(int code, String message);

    void onAdLoaded(String adSlotId);
}

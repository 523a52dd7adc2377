package com.yumi.android.sdk.ads.publish.listener;

/** Stand-in for the Yumi SDK's rewarded media callback (the SDK is not available). */
public interface IYumiMediaListener {
    void onMediaClicked();

    void onMediaClosed();

    void onMediaExposure();

    void onMediaIncentived();
}

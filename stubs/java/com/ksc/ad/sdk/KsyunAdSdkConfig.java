package com.ksc.ad.sdk;

/** Stand-in for the Kingsoft ad SDK's settings (the SDK is not available); it only keeps them. */
public class KsyunAdSdkConfig {
    int sdkEnvironment;
    boolean requestPermission;
    boolean showCloseButton;

    public void setSdkEnvironment(int environment) {
        sdkEnvironment = environment;
    }

    public void setEnabeSdkRequestPermission(boolean enable) {
        requestPermission = enable;
    }

    public void setShowCloseBtnOfRewardVideo(boolean show) {
        showCloseButton = show;
    }
}

package com.ksc.ad.sdk;

import java.util.Map;

/** Stand-in for the Kingsoft ad SDK's init callback (the SDK is not available). */
public interface IKsyunAdInitResultListener {
    void onSuccess(Map<String, String> result);

    void onFailure(int code, String message);
}

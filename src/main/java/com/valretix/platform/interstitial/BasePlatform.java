package com.valretix.platform.interstitial;

import android.app.Activity;

import com.valretix.listener.InterstitialAdEventListener;

/**
 * An interstitial platform, one instance per our block id. Status: 0 idle, 1 loading, 2 ready,
 * 3 shown, 4 failed.
 */
public abstract class BasePlatform {

    /**
     * ValretixInterstitial ignores the block id, as each instance serves one block.
     */
    public abstract int getStatusCode(String ourBlockId);

    public abstract void preload(Activity activity, String appKey, String thirdBlockId, String appSecret,
                                 String ourBlockId, InterstitialAdEventListener listener);

    /**
     * ValretixInterstitial shows only at status 2.
     */
    public abstract void show(Activity activity, String thirdBlockId, String ourBlockId);
}

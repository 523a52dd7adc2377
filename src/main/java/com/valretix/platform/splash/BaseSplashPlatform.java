/*
 * The contract for splash platforms: preload for a block, report status, show into a container,
 * and follow the activity's resume, pause and destroy.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.listener.SplashAdListener;

/**
 * A splash platform. Status: 0 idle, 1 loading, 2 ready, 3 shown, 4 failed.
 */
public abstract class BaseSplashPlatform {

    public abstract int getStatusCode(String ourBlockId);

    /**
     * appSecret comes before thirdBlockId here, in the reverse of the interstitial and native
     * preload order.
     */
    public abstract void preload(Activity activity, String appKey, String appSecret, String thirdBlockId,
                                 String ourBlockId, SplashAdListener listener);

    public abstract void show(ViewGroup container, String thirdBlockId, String ourBlockId);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestory();
}

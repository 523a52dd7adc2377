package com.m4399.ads;

import android.app.Activity;
import android.util.Log;

import com.valretix.ValretixSplashAd;

/**
 * Holds a splash ad for one placement id. Readiness needs both the ad object and the isReady flag.
 */
public class Splash {
    private String TAG = "Cocos_m4399Ads_Splash";
    String mSplashId = "";
    Activity mActivity = null;
    ValretixSplashAd splashAd;
    boolean isReady = false;

    /**
     * The parameter holds the splash placement id, which is stored in mSplashId.
     */
    public void init(Activity activity, String interstitialId){
        mActivity = activity;
        Log.i(TAG, "init");

        mSplashId = interstitialId;
        load();
    }

    public boolean isReady(){
        return splashAd!=null&&isReady;
    }

    public void load() {

    }

    /**
     * This only handles the unavailable case, by logging and calling load.
     */
    public void show() {
        if (splashAd == null || !isReady) {
            Log.i(TAG, "广告不可用");
            load();
        }
    }
}

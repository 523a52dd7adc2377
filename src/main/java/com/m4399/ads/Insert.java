/*
 * Wraps one interstitial ad for a single id. init stores the id and builds the ad object, isReady
 * and show ask that object about the id, and a show that finds no ad ready builds a fresh object
 * for a later attempt.
 */
package com.m4399.ads;

import android.app.Activity;
import android.util.Log;

import com.valretix.ValretixInterstitialAd;

public class Insert {
    private String TAG = "Cocos_m4399Ads_Insert";
    String mInterstitialId = "";
    Activity mActivity = null;
    ValretixInterstitialAd interAd;

    public void init(Activity activity, String interstitialId) {
        mActivity = activity;
        Log.i(TAG, "init");

        mInterstitialId = interstitialId;
        load();
    }

    public boolean isReady(){
        return interAd!=null&&interAd.isReady(mInterstitialId);
    }

    public void load() {
        interAd = new ValretixInterstitialAd(mActivity);
    }

    public void show() {
        if (interAd.isReady(mInterstitialId)){
            interAd.show(mActivity, mInterstitialId);
        } else {
            Log.i(TAG, "广告不可用");
            load();
        }
    }
}

package com.m4399.ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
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
    /** The container of the splash in flight; null when there is none. */
    private ViewGroup mContainer;

    public void init(Activity activity, String splashId){
        mActivity = activity;
        Log.i(TAG, "init");

        mSplashId = splashId;
        load();
    }

    public boolean isReady(){
        return splashAd!=null&&isReady;
    }

    /**
     * Makes a splash ad in a container over the activity content, unless one is in flight. It is
     * ready while it shows; once dismissed or failed, the next load makes a new one.
     */
    public void load() {
        if (mContainer != null) {
            return;
        }
        final ViewGroup container = new FrameLayout(mActivity);
        mContainer = container;
        mActivity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ValretixSplashAd ad = new ValretixSplashAd(mActivity, container, mSplashId, new IValretixAdsListener() {
            @Override
            public void onAdsReady(String ourBlockId) {
            }

            @Override
            public void onAdsPresent(String ourBlockId) {
                isReady = true;
            }

            @Override
            public void onAdsClick(String ourBlockId) {
            }

            @Override
            public void onAdsDismissed(String ourBlockId, ValretixAds.FinishState finishState) {
                end(container);
            }

            @Override
            public void onAdsFailure(String ourBlockId, ValretixAdsError error, String message) {
                Log.i(TAG, "splash failed: " + error + " " + message);
                end(container);
            }
        });
        // The ad may fail inside its constructor; then it is already over.
        if (mContainer == container) {
            splashAd = ad;
        }
    }

    private void end(ViewGroup container) {
        if (mContainer == container) {
            mContainer = null;
            splashAd = null;
            isReady = false;
        }
        if (container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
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

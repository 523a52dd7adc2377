package com.ksc.ad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;

/**
 * Stand-in for the Kingsoft rewarded video SDK (not available here). Init succeeds for a non-empty
 * key, a load makes one ad available, and a show plays it through: success, complete, close. Every
 * callback arrives later on the main looper, as the real SDK's do.
 */
public class KsyunAdSdk {
    private static final String TAG = "KsyunAdSdk";
    private static KsyunAdSdk sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IKsyunAdListener mAdListener;
    private boolean mInit;
    private boolean mHasAd;

    public static synchronized KsyunAdSdk getInstance() {
        if (sInstance == null) {
            sInstance = new KsyunAdSdk();
        }
        return sInstance;
    }

    public void init(Activity activity, final String appKey, KsyunAdSdkConfig config,
                     final IKsyunAdInitResultListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mInit = appKey != null && !appKey.isEmpty();
                if (mInit) {
                    listener.onSuccess(Collections.singletonMap("appId", appKey));
                } else {
                    listener.onFailure(-1, "empty app key");
                }
            }
        });
    }

    public void setAdListener(IKsyunAdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(final IKsyunAdLoadListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mInit) {
                    listener.onAdInfoFailed(-2, "sdk not initialised");
                    return;
                }
                listener.onAdInfoSuccess();
                mHasAd = true;
                listener.onAdLoaded("reward");
            }
        });
    }

    public boolean hasAd(String adSlotId) {
        return mHasAd;
    }

    public void showAd(Activity activity, final String adSlotId) {
        final boolean play = mHasAd;
        mHasAd = false;
        Log.i(TAG, "showAd " + adSlotId + (play ? "" : ": no ad"));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener == null) {
                    return;
                }
                if (!play) {
                    mAdListener.onShowFailed(adSlotId, -3, "no ad loaded");
                    return;
                }
                mAdListener.onShowSuccess(adSlotId);
                mAdListener.onADComplete(adSlotId);
                mAdListener.onADClose(adSlotId);
            }
        });
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }
}

package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

/**
 * Stand-in for the Yumi rewarded media SDK (not available here). A request prepares one media on
 * the main looper; a show plays it through (exposure, incentive, closed) and, like the SDK, requests
 * the next one.
 */
public class YumiMedia {
    private static final String TAG = "YumiMedia";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IYumiMediaListener mListener;
    private boolean mPrepared;
    private boolean mDestroyed;

    public YumiMedia(Activity activity, String appKey) {
        Log.i(TAG, "YumiMedia " + appKey);
    }

    public void setMediaEventListner(IYumiMediaListener listener) {
        mListener = listener;
    }

    public void requestYumiMedia() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPrepared = !mDestroyed;
            }
        });
    }

    public boolean isMediaPrepared() {
        return mPrepared;
    }

    public void showMedia() {
        if (!mPrepared || mListener == null) {
            Log.w(TAG, "showMedia: no media prepared");
            return;
        }
        mPrepared = false;
        Log.i(TAG, "showMedia");
        mListener.onMediaExposure();
        mListener.onMediaIncentived();
        mListener.onMediaClosed();
        requestYumiMedia();
    }

    public void onDestory() {
        Log.i(TAG, "onDestory");
        mDestroyed = true;
        mPrepared = false;
    }
}

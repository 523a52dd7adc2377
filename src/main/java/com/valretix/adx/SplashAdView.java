/*
 * Shows a full-size splash image in a caller's container, with a five-second countdown run on a
 * main-thread Handler. The constructor adds the view, reports that the ad is present and posts the
 * first tick. Each tick takes a second off, then either redraws the label and reposts itself or
 * ends the ad. Skip taps and the last tick both go through finish, whose flag lets only the first
 * of them report a dismissal. The host must forward onPause, onResume and onDestory.
 */
package com.valretix.adx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valretix.ValretixAds;
import com.valretix.adutil.parser.AdData;
import com.valretix.listener.SplashAdListener;

/**
 * An ADX splash ad in its container: the image, and a skip control ("跳过") that counts the
 * seconds left. A tap on the image is a click; skipping or the end of the countdown removes the ad.
 * The countdown stops while the activity is paused.
 */
public class SplashAdView {
    private static final long SHOW_MILLIS = 5000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ViewGroup mContainer;
    private final FrameLayout mRoot;
    private final TextView mSkip;
    private final SplashAdListener mListener;
    private final String mOurBlockId;
    private long mMillisLeft = SHOW_MILLIS;
    private boolean mFinished;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Starting from 5000, the ticks leave 4000, 3000, 2000, 1000 and then 0, which ends
            // the ad after five ticks of about a second each.
            mMillisLeft -= 1000;
            if (mMillisLeft > 0) {
                showCountdown();
            } else if (finish()) {
                mListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
            }
        }
    };

    public SplashAdView(Activity activity, ViewGroup container, AdData.AdInfo adInfo, Bitmap bitmap,
                        SplashAdListener listener) {
        mContainer = container;
        mListener = listener;
        mOurBlockId = adInfo.getpBlockId();
        mRoot = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAdsClick(mOurBlockId);
            }
        });
        mRoot.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mSkip = new TextView(activity);
        mSkip.setTextColor(Color.WHITE);
        mSkip.setBackgroundColor(0x99000000);
        mSkip.setPadding(24, 12, 24, 12);
        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If finish returns false, the countdown or onDestory has already removed the ad,
                // so no second dismissal is reported.
                if (finish()) {
                    // Passes the milliseconds still left, e.g. 3000 if the ad is skipped after two
                    // ticks.
                    mListener.onAdSkip(mMillisLeft);
                    mListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.SKIPPED);
                }
            }
        });
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(0, 24, 24, 0);
        mRoot.addView(mSkip, skipParams);
        container.addView(mRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mListener.onAdsPresent(mOurBlockId);
        showCountdown();
    }

    private void showCountdown() {
        // Rounds up to whole seconds: 5000 shows 5 and 1000 shows 1, so the label never reads 0
        // while the ad is up.
        mSkip.setText("跳过 " + (mMillisLeft + 999) / 1000);
        mHandler.postDelayed(mTick, 1000);
    }

    /**
     * Removes the ad once; false when it was already gone.
     */
    private boolean finish() {
        if (mFinished) {
            return false;
        }
        // Set first, so any later tick, skip or destroy call returns at the check above.
        mFinished = true;
        mHandler.removeCallbacks(mTick);
        mContainer.removeView(mRoot);
        return true;
    }

    public void onResume() {
        if (!mFinished) {
            // Clearing first leaves a single pending tick; the restart waits a full second, so a
            // partial second spent before the pause is not counted.
            mHandler.removeCallbacks(mTick);
            mHandler.postDelayed(mTick, 1000);
        }
    }

    public void onPause() {
        // Only the pending tick is dropped; mMillisLeft keeps its value, so the countdown resumes
        // where it stood.
        mHandler.removeCallbacks(mTick);
    }

    public void onDestory() {
        // Removes the ad but reports no dismissal to the listener.
        finish();
    }
}

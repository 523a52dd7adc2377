/*
 * Builds an empty banner container, centered horizontally over an activity's content, and switches
 * its visibility. init stores the id and flags, marks the banner initialized and adds the first
 * container through setBannerLayout. show and close set the newest container to VISIBLE or GONE,
 * and setUp hides it before adding a replacement at the chosen edge, so only the latest container
 * is ever toggled.
 */
package com.m4399.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class Banner {

    private String TAG = "Cocos_m4399Ads_Banner";
    Activity mActivity = null;
    String mBannerID = "";
    boolean mPosUp = false;
    boolean mMatchWidth = false;
    private boolean mIsInit = false;

    ViewGroup bannerContainer;

    public void init(Activity activity, String bannerId, int posUp, int match){
        Log.i(TAG, "init");

        mActivity = activity;
        mBannerID = bannerId;
        // Any nonzero int counts as true, so 1 and -1 both select the top edge, and likewise match
        // selects full width.
        mPosUp = posUp != 0;
        mMatchWidth = match != 0;
        mIsInit = true;

        setBannerLayout(mActivity, mPosUp, mMatchWidth);
    }

    private void resume(){
        bannerContainer.setVisibility(View.VISIBLE);
    }

    public boolean isReady(){

        // Reports only that init has run; no ad load state is consulted.
        return mIsInit;
    }

    public void show() {
        if (mIsInit){
            resume();
        } else {
            Log.e(TAG, "Banner没有初始化完成");
        }
    }

    public void close() {
        bannerContainer.setVisibility(View.GONE);
    }

    public void setUp(boolean isUp) {
        mPosUp = isUp;
        this.close();
        setBannerLayout(mActivity, mPosUp, mMatchWidth);
    }

    /**
     * Each call creates a new container and adds it over the activity content. Earlier containers
     * stay attached, hidden by close(). The container is centered horizontally at the top or bottom
     * edge.
     */
    public void setBannerLayout(Activity activity, boolean posUp, boolean matchWidth) {
        bannerContainer = new RelativeLayout(activity);
        FrameLayout.LayoutParams  layoutparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (posUp) {
            layoutparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else {
            layoutparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
        // With matchWidth false the width is fixed at 320 dp. Otherwise it fills the parent.
        if (!matchWidth) {
            layoutparams.width = dpToPx(activity, 320);
        } else {
            layoutparams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        activity.addContentView(bannerContainer, layoutparams);
    }

    /**
     * Negative means the display density has not been read yet; dpToPx reads it on first use and
     * keeps it.
     */
    private float density =-1;

    public int dpToPx(Context context, int dp) {
        density = density > 0 ? density : context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 320 dp at density 1.5 gives
        // 480.5, which becomes 480.
        return (int)(dp * density + 0.5f);
    }
}

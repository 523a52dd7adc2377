package com.m4399.ads;

import android.app.Activity;
import android.util.Log;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixVideoAd;

/**
 * Wraps the rewarded video ad of one placement id and sends its events to script through
 * Main.SendMessageToCocos, as "event|blockId", with the finish state or the error after the id.
 */
public class Video {
    private String TAG = "Cocos_m4399Ads_Video";
    String mVideoId = "";
    Activity mActivity = null;
    ValretixVideoAd videoAd;

    /**
     * The video module exists once per process, so the ad is made here only.
     */
    public void init(Activity activity, String videoId) {
        mActivity = activity;
        Log.i(TAG, "init");

        mVideoId = videoId;
        videoAd = new ValretixVideoAd(activity, new IValretixAdsListener() {
            @Override
            public void onAdsReady(String ourBlockId) {
                Main.SendMessageToCocos("onAdsReady|" + ourBlockId);
            }

            @Override
            public void onAdsPresent(String ourBlockId) {
                Main.SendMessageToCocos("onAdsPresent|" + ourBlockId);
            }

            @Override
            public void onAdsClick(String ourBlockId) {
                Main.SendMessageToCocos("onAdsClick|" + ourBlockId);
            }

            @Override
            public void onAdsDismissed(String ourBlockId, ValretixAds.FinishState finishState) {
                // finishState is sent by its enum name: COMPLETED, SKIPPED or ERROR.
                Main.SendMessageToCocos("onAdsDismissed|" + ourBlockId + "|" + finishState);
            }

            @Override
            public void onAdsFailure(String ourBlockId, ValretixAdsError error, String message) {
                // error is sent by its enum name, and the free-text message comes after it.
                Main.SendMessageToCocos("onAdsFailure|" + ourBlockId + "|" + error + "|" + message);
            }
        });
    }

    /**
     * Checking readiness starts the preload of whatever is not cached.
     */
    public void load() {
        isReady();
    }

    public boolean isReady() {
        // This is false before init, so load and isReady do nothing then. show has no such check,
        // so init must run first.
        return videoAd != null && videoAd.isReady(mVideoId);
    }

    public void show() {
        videoAd.show(mActivity, mVideoId);
    }
}

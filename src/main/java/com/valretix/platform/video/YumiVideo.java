/*
 * Adapts the Yumi media SDK to the platform's video interface. preload checks that both the Yumi
 * class and the protobuf Message class load, stores the activity, key and listener, and reports
 * event 03. It then creates a single YumiMedia on the main thread, which requests media. No
 * callback signals readiness; getStatusCode polls it through isMediaPrepared, while
 * IYumiMediaListenerImpl handles exposure, click, reward and close. The flags isReady, isPlayed
 * and isReward are shared between the poll and these callbacks so that each event is reported once
 * per showing.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.core.IUIDestroy;
import com.yumi.android.sdk.ads.publish.YumiMedia;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

public class YumiVideo extends BaseVideoPlatform implements IUIDestroy {
    public static final String NAME = "Yumi";
    private static final String TAG = "ValretixAds_YumiVideo";
    public static final String VERSION = "3.0.2.1";
    private static final String LIB_PROTOBUF = "com.google.protobuf.Message";
    public static final String CLASS_NAME = "com.yumi.android.sdk.ads.publish.YumiMedia";
    /**
     * Set to 1 by preload and by a poll that finds no prepared media, 2 once a poll finds media
     * prepared, and 3 after an exposure with a listener set.
     */
    private int mStatusCode = 0;


    private String mOurBlockId = "";
    private String mAppkey = "";
    private Activity mActivity;
    private VideoEventListener mVideoEventListener;
    /**
     * Set when a poll first sees prepared media and cleared on exposure, so event 04 is sent once
     * per prepared ad however often getStatusCode is called.
     */
    private boolean isReady;
    /**
     * Set on the first exposure of a showing and cleared on close, so repeated exposure callbacks
     * report 05 and onVideoStarted only once.
     */
    private boolean isPlayed;
    private boolean isReward = false;
    private YumiMedia mMedia;
    private IYumiMediaListenerImpl mYumiMediaListenerImpl;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * Queries the SDK only while isReady is false. For example, the first poll that finds media
     * prepared sets 2 and reports 04; later polls skip the SDK and return 2 until an exposure
     * clears isReady.
     */
    @Override
    public int getStatusCode() {
        long start = System.currentTimeMillis();
        if (!isReady && mMedia != null) {
            if (mMedia.isMediaPrepared()) {
                LogUtil.d(TAG, "getStatusCode----------->");
                isReady = true;
                mStatusCode = 2;
                final ReportHelper.Builder builder04 = new ReportHelper.Builder().setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder04);
            } else {
                LogUtil.d(TAG, "getStatusCode2----------->");
                mStatusCode = 1;
            }
        }
        LogUtil.v(TAG, NAME + " getStatusCode：" + (System.currentTimeMillis() - start) + "ms");
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, final VideoEventListener eventListener) {
        // If either class is missing, Class.forName throws and preload returns through the catch
        // before any state is stored.
        try {
            Class<?> yumiClass = Class.forName(CLASS_NAME);
            Class<?> protobufClass = Class.forName(LIB_PROTOBUF);
            if (yumiClass == null) {
                LogUtil.e(TAG, "Yumi is not exist!");
            }
            if (protobufClass == null) {
                LogUtil.e(TAG, "Yumi protobuf is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mActivity = activity;
        mVideoEventListener = eventListener;
        if(!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        LogUtil.i(TAG, "Yumi preload: " + activity + " " + appKey + " " + blockId);
        final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        mStatusCode = 1;
        // mMedia is never reset, so only one YumiMedia is created. Later preloads still report 03
        // and set the status back to 1, but request nothing.
        if (mMedia == null) {
            // YumiMedia is built on the main thread: directly when already there, otherwise
            // through runOnUiThread. The posted path reads the stored mActivity and mAppkey
            // instead of the parameters.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mMedia = new YumiMedia(activity, appKey);
                mYumiMediaListenerImpl = new IYumiMediaListenerImpl();
                mMedia.setMediaEventListner(mYumiMediaListenerImpl);
                mMedia.requestYumiMedia();
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMedia = new YumiMedia(mActivity, mAppkey);
                        mYumiMediaListenerImpl = new IYumiMediaListenerImpl();
                        mMedia.setMediaEventListner(mYumiMediaListenerImpl);
                        mMedia.requestYumiMedia();
                    }
                });
            }
        }
    }

    @Override
    public void show(final Activity activity, String thirdBlockId, String ourBlockId) {
        LogUtil.i(TAG, "YumiVideo show: " + ourBlockId);
        if(!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        final ReportHelper.Builder reportBuilder14 = new ReportHelper.Builder()
                .setEventType("14")
                .setBlockId(mOurBlockId)
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(reportBuilder14);
        // Before preload has created a YumiMedia, show still reports 14 but plays nothing.
        if (mMedia != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMedia.showMedia();
                }
            });
        }
    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Passes destruction to the SDK instance but keeps the reference, so a later preload does not
     * build a new one.
     */
    @Override
    public void onDestroy() {
        if (mMedia != null) {
            mMedia.onDestory();
        }
    }

    @Override
    public String[] requiredPermission() {
        String[] permission = {};
        return permission;
    }

    /**
     * Registered on the YumiMedia when it is created. Callbacks that report send events tagged
     * with mOurBlockId and forward to the VideoEventListener when one is set.
     */
    private class IYumiMediaListenerImpl implements IYumiMediaListener {

        @Override
        public void onMediaClicked() {
            LogUtil.d(TAG, NAME + " onMediaClicked");
            final ReportHelper.Builder reportBuilder06 = new ReportHelper.Builder().setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(reportBuilder06);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        @Override
        public void onMediaClosed() {
            LogUtil.d(TAG, NAME + " onMediaClosed ourblockid-->" + mOurBlockId);
            // Close sends no report of its own. It clears isPlayed for the next showing and passes
            // on the reward state set by onMediaIncentived before resetting it.
            isPlayed = false;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }

        @Override
        public void onMediaExposure() {
            isReady = false;
            if (!isPlayed) {
                LogUtil.d(TAG, NAME + " onMediaExposure");
                final ReportHelper.Builder reportBuilder05 = new ReportHelper.Builder().setEventType("05")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(reportBuilder05);
                if (mVideoEventListener != null) {
                    mStatusCode = 3;
                    mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                }
                isPlayed = true;
            }
        }

        @Override
        public void onMediaIncentived() {
            LogUtil.d(TAG, NAME + " onMediaIncentived");
            isReward = true;
            final ReportHelper.Builder reportBuilder07 = new ReportHelper.Builder().setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(reportBuilder07);
            final ReportHelper.Builder reportBuilder08 = new ReportHelper.Builder().setEventType("08")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(reportBuilder08);
        }
    }
}

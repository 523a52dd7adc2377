/*
 * Adapts the Ksyun ad SDK to the platform's video interface. preload first checks that the SDK
 * class can be loaded. It then stores the activity, block id and app key, and on the UI thread
 * initialises the SDK once before loading an ad. Load and show outcomes come back through the
 * anonymous load listener and KingsoftAdEventListener, which update mStatusCode, send ReportHelper
 * events and forward to the VideoEventListener given to preload. These callbacks share
 * mOurBlockId, isReward and initSuccess. preload has to run before show and before the lifecycle
 * hooks, since they hand mActivity to the SDK.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.ksc.ad.sdk.IKsyunAdInitResultListener;
import com.ksc.ad.sdk.IKsyunAdListener;
import com.ksc.ad.sdk.IKsyunAdLoadListener;
import com.ksc.ad.sdk.KsyunAdSdk;
import com.ksc.ad.sdk.KsyunAdSdkConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.core.IUILifecycle;

import java.util.Map;

/**
 * <p>金山视频广告</p>
 */

public class KingsoftVideo extends BaseVideoPlatform implements IUILifecycle {
    public static final String NAME = "Kingsoft";
    private static final String TAG = "ValretixAds_KingsoftVideo";
    public static final String VERSION = "4.0.3";
    public static final String CLASS_NAME = "com.ksc.ad.sdk.KsyunAdSdk";
    /**
     * Moves from 0 before preload, to 1 once preload starts, to 2 when an ad is available, to 3
     * once shown, and to 4 after an init or load failure; getStatusCode returns it unchanged.
     */
    private int mStatusCode = 0;

    private String mAppkey = "";
    /**
     * Platform-side block id attached to every listener callback and tagged report. It stays empty
     * until show supplies a non-empty value, so ready and failure callbacks fired before the first
     * show carry an empty id.
     */
    private String mOurBlockId = "";
    private Activity mActivity;
    private String mBlockId;
    private KingsoftAdEventListener mListener;
    private VideoEventListener mVideoEventListener;
    /**
     * Set by onADComplete, then read and cleared by onADClose, so it holds the reward state of a
     * single showing.
     */
    private boolean isReward = false;
    /**
     * Set only by the init success callback and cleared on init failure, so a later preload can
     * retry init while a succeeded init is never repeated.
     */
    private boolean initSuccess = false;

    @Override
    public void onResume() {
        KsyunAdSdk.getInstance().onResume(mActivity);
    }

    @Override
    public void onPause() {
        KsyunAdSdk.getInstance().onPause(mActivity);
    }

    @Override
    public void onDestroy() {
        KsyunAdSdk.getInstance().onDestroy(mActivity);
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Class.forName throws when the SDK is absent, so without the library preload returns before
     * touching any state and the status stays 0.
     */
    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, VideoEventListener eventListener) {
        try {
            Class<?> aClass = Class.forName(CLASS_NAME);
            if (aClass == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "Kingsoft preload: " + appKey + " " + blockId);
        mVideoEventListener = eventListener;
        mActivity = activity;
        mBlockId = blockId;
        // An empty appKey keeps the key stored by an earlier preload, so repeat calls may pass an
        // empty key once one has been stored.
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        mStatusCode = 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The init success callback itself registers the event listener and calls loadAd,
                // so the first successful init loads an ad without the branch below.
                if (!initSuccess) {
                    KsyunAdSdkConfig config = new KsyunAdSdkConfig();
                    //初始化Sdk请求环境
                    config.setSdkEnvironment(2);
                    //是否允许sdk请求权限
                    config.setEnabeSdkRequestPermission(false);
                    //是否展示激励视频关闭按钮
                    config.setShowCloseBtnOfRewardVideo(false);
                    KsyunAdSdk.getInstance().init(mActivity, mAppkey, config, new IKsyunAdInitResultListener() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            LogUtil.d(TAG, "onSuccess:" + map);
                            initSuccess = true;
                            mListener = new KingsoftAdEventListener();
                            KsyunAdSdk.getInstance().setAdListener(mListener);
                            //加载广告
                            loadAd();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            LogUtil.d(TAG, "onFailure:" + code + "   " + message);
                            mStatusCode = 4;
                            initSuccess = false;
                        }
                    });
                }
                // Once init has succeeded, a later preload either reports the ad the SDK already
                // holds for mBlockId or requests a new one. Reporting sends event 04 and
                // onVideoReady at once; requesting goes through loadAd. Before init succeeds,
                // neither branch acts.
                if (initSuccess && KsyunAdSdk.getInstance().hasAd(mBlockId)) {
                    mStatusCode = 2;
                    final ReportHelper.Builder reportBuilder04 = new ReportHelper.Builder()
                            .setEventType("04")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(reportBuilder04);
                    if (null != mVideoEventListener) {
                        mVideoEventListener.onVideoReady(mOurBlockId);
                    }
                } else {
                    if (initSuccess) {
                        loadAd();
                    }
                }
            }
        });
    }

    /**
     * Reports event 03 and asks the SDK for an ad. The outcome arrives through the anonymous
     * IKsyunAdLoadListener: a failure sets mStatusCode to 4 and calls onVideoFailed, and a load
     * sets it to 2 with event 04 and onVideoReady.
     */
    private void loadAd() {
        final ReportHelper.Builder reportBuilder = new ReportHelper.Builder().setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(reportBuilder);
        KsyunAdSdk.getInstance().loadAd(new IKsyunAdLoadListener() {
            // Only logs; readiness is signalled by onAdLoaded, not here.
            @Override
            public void onAdInfoSuccess() {
                LogUtil.d(TAG, "onAdInfoSuccess");
            }

            @Override
            public void onAdInfoFailed(int code, String message) {
                LogUtil.d(TAG, "onAdInfoFailed:" + code + "   " + message);
                mStatusCode = 4;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "errorCode:" + code + "   errorMessage:" + message);
                }
            }

            @Override
            public void onAdLoaded(String adSlotId) {
                LogUtil.d(TAG, "onAdLoaded");
                mStatusCode = 2;
                final ReportHelper.Builder builder04 = new ReportHelper.Builder().setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder04);
                if (null != mVideoEventListener) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }
        });
    }

    /**
     * Sends event 14 with the current block id, then asks the SDK on the UI thread to play the ad
     * for mBlockId. The play result comes back through KingsoftAdEventListener.
     */
    @Override
    public void show(final Activity activity, String thirdBlockId, String ourBlockId) {
        LogUtil.d(TAG, NAME + " show-->" + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            // An empty ourBlockId keeps the id from an earlier show.
            mOurBlockId = ourBlockId;
        }
        final ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("14")
                .setBlockId(mOurBlockId)
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KsyunAdSdk.getInstance().showAd(activity, mBlockId);
            }
        });
    }

    @Override
    public String[] requiredPermission() {
        String[] permission = {};
        return permission;
    }

    /**
     * Registered with the SDK only after init succeeds. Each callback that reports sends an event
     * tagged with mOurBlockId and forwards to the VideoEventListener when one is set.
     */
    private class KingsoftAdEventListener implements IKsyunAdListener {

        @Override
        public void onShowSuccess(String adSlotId) {
            LogUtil.d(TAG, "onShowSuccess");
            mStatusCode = 3;
            final ReportHelper.Builder builder05 = new ReportHelper.Builder().setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder05);
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        @Override
        public void onShowFailed(String adSlotId, int errorCode, String errorMessage) {
            // A failed show leaves mStatusCode unchanged and sends no report; only onPlayFailed is
            // forwarded.
            LogUtil.d(TAG, "onShowFailed errorCode:" + errorCode + "   errorMessage:" + errorMessage);
            if (null != mVideoEventListener) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

        @Override
        public void onADComplete(String adSlotId) {
            LogUtil.d(TAG, "onADComplete");
            isReward = true;
        }

        @Override
        public void onADClick(String adSlotId) {
            LogUtil.d(TAG, "onADClick");
            final ReportHelper.Builder builder06 = new ReportHelper.Builder().setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder06);
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        @Override
        public void onADClose(String adSlotId) {
            LogUtil.d(TAG, "onADClose");
            // Event 08 is sent only when onADComplete ran during this showing, and always before
            // 07. For example, a viewer who closes early produces only 07 and onVideoFinished(id,
            // false).
            if (isReward) {
                final ReportHelper.Builder builder08 = new ReportHelper.Builder().setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder08);
            }
            final ReportHelper.Builder builder07 = new ReportHelper.Builder().setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder07);
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            // Cleared after the callback so the next showing starts unrewarded.
            isReward = false;
        }
    }
}

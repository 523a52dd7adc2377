/*
 * Runs one ADX splash ad from config to display. parseData takes the first AdInfo of the supplied
 * AdData, and downloadResource fetches its first image into the splash cache directory.
 * chosePlatformAndShow then checks the file, the orientation and the install state, and builds a
 * SplashAdView on the UI thread. Results go through the wrapper listener built in the constructor,
 * which sends tracking reports before forwarding to the caller's listener. Main-looper timers fail
 * the load if config or display does not arrive in time, and the shared flags isConfig, isShowing,
 * isDownloading and isFailed decide which callbacks and timers still act.
 */
package com.valretix.strategy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.SplashAdView;
import com.valretix.common.utils.BitmapUtil;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ScreenUtil;
import com.valretix.listener.SplashAdListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SplashAdxStrategy implements SplashStrategy {

    private static final String TAG = "ValretixAds_SplashAdxStrategy";

    /**
     * Wrapper built in the constructor; internal code reports through it rather than the caller's
     * listener, so tracking reports are sent and repeated failures are dropped.
     */
    private SplashAdListener mSplashAdListener;

    /**
     * Application context, used for screen metrics and the installed-app check; the activity is
     * held separately for finishing checks and view creation.
     */
    private Context mContext;
    private Activity mActivity;
    private ViewGroup mContainer;
    private String mOurBlockId;
    private SplashAdView mSplashAdView;
    /**
     * First AdInfo of the parsed AdData, set by parseData and read by the wrapper's reports and by
     * SplashAdView, so those paths assume parseData has run.
     */
    private AdData.AdInfo mAdInfo;
    /**
     * Set when the downloader reports a start and cleared on completion or failure;
     * chosePlatformAndShow returns while it is true.
     */
    private boolean isDownloading;
    /**
     * Maps an image URL to its local target path only while that download is in flight; because it
     * is cleared on completion or failure, a repeat call for the same URL mid-download starts
     * nothing.
     */
    private Map<String, String> mDownloadPaths;
    /**
     * Main-looper handler for the timeout runnables; parseData replaces it, and
     * removeCallbacksAndMessages on failure or destroy reaches only the current instance.
     */
    private Handler mHandler;
    /**
     * Set on the UI thread just before the SplashAdView is built; the show timers fail the load
     * only while it is false.
     */
    private boolean isShowing;
    /**
     * Set by parseData on non-empty data; the 3-second config watchdog fails the load only while
     * it is false.
     */
    private boolean isConfig;
    private boolean isFailed;

    public SplashAdxStrategy(Activity pActivity, ViewGroup pContainer, String pOurBlockId,
            SplashAdListener splashAdListener) {
        mContext = pActivity.getApplicationContext();
        mDownloadPaths = new HashMap<>();
        mContainer = pContainer;
        mActivity = pActivity;
        mOurBlockId = pOurBlockId;
        // The wrapper sends DSP and internal tracking reports with the given codes before
        // forwarding to splashAdListener; when that listener is null only the reports happen.
        mSplashAdListener = new SplashAdListener() {

            @Override
            public void onAdsReady(String pOurBlockId) {

            }

            @Override
            public void onAdsPresent(String pOurBlockId) {
                //report dsp
                if (mAdInfo.getEventTraking()
                        .getReportDataShowUrls() != null && !mAdInfo.getEventTraking()
                        .getReportDataShowUrls().isEmpty()) {
                    // Every DSP show-tracking URL is reported, then the internal show report with
                    // code 05; a null or empty list skips only this loop.
                    for (String url : mAdInfo.getEventTraking()
                            .getReportDataShowUrls()) {
                        ReportHelper.getInstance().reportToDsp(url);
                    }
                }
                //report to perception
                AdxReportHelper.report(mAdInfo, mOurBlockId, "05");
                if (splashAdListener != null) {
                    splashAdListener.onAdsPresent(pOurBlockId);
                }
            }

            @Override
            public void onAdsClick(String pOurBlockId) {
                LogUtil.d(TAG, "onAdClicked");
                //report dsp
                if (mAdInfo
                        .getEventTraking().getReportDataClickUrls() != null
                        && !mAdInfo.getEventTraking().getReportDataClickUrls().isEmpty()) {
                    // Every DSP click-tracking URL is reported before the internal click report
                    // with code 06 and the forwarded click.
                    for (String url : mAdInfo.getEventTraking().getReportDataClickUrls()) {
                        ReportHelper.getInstance().reportToDsp(url);
                    }
                }
                //report to perception
                AdxReportHelper.report(mAdInfo, mOurBlockId, "06");
                if (splashAdListener != null) {
                    splashAdListener.onAdsClick(pOurBlockId);
                }
            }

            @Override
            public void onAdSkip(long pMillisUntilFinished) {
                LogUtil.d(TAG, "userTime-->" + pMillisUntilFinished);
                // The remaining countdown in milliseconds is narrowed to int and stored on the
                // AdInfo so the skip report with code 16 carries it; the skip is not forwarded to
                // the caller's listener.
                mAdInfo.setpUsedTime((int) pMillisUntilFinished);
                AdxReportHelper.report(mAdInfo, mOurBlockId, "16");
            }

            @Override
            public void onAdsDismissed(String pOurBlockId, ValretixAds.FinishState pFinishState) {
                LogUtil.d(TAG, "onAdDismissed");
                //report to perception
                AdxReportHelper.report(mAdInfo, mOurBlockId, "07");
                // The dismiss report with code 07 goes out before the caller gets the finish state
                // passed by the view.
                if (splashAdListener != null) {
                    splashAdListener.onAdsDismissed(pOurBlockId, pFinishState);
                }
            }

            @Override
            public void onAdsFailure(String pOurBlockId, ValretixAdsError pValretixAdsError,
                    String pErrorMsg) {
                // One failure ends the load: later failures are dropped, pending timers cancelled
                // and chosePlatformAndShow shows nothing.
                if (isFailed) {
                    return;
                }
                isFailed = true;
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                if (splashAdListener != null) {
                    splashAdListener.onAdsFailure(pOurBlockId, pValretixAdsError, pErrorMsg);
                }
            }
        };

        // With no live activity the wrapper still exists, but no handler or watchdog is created,
        // so mHandler stays null here.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        mHandler = new Handler(Looper.getMainLooper());
        LogUtil.d(TAG, "dsp getConfig waitime-->" + 3);
        // Config watchdog: if parseData has not received data within 3 seconds, one failure is
        // reported. Only a failure or onDestory before parseData cancels it, so it still runs
        // after a successful show, but the isConfig check keeps it silent then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isConfig && mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                            "SplashAd getConfig getTimeOut");
                }
                LogUtil.d(TAG, "parseData ticked");
            }
        }, TimeUnit.SECONDS.toMillis(3));


    }

    @Override
    public void onResume() {
        // Lifecycle calls reach the view only once it exists; before a show they do nothing.
        if (mSplashAdView != null) {
            mSplashAdView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mSplashAdView != null) {
            mSplashAdView.onPause();
        }
    }

    @Override
    public void onDestory() {
        if (mSplashAdView != null) {
            mSplashAdView.onDestory();
        }
        // Cancels pending timeout runnables on the current handler so none fires after
        // destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void load() {

    }

    @Override
    public void parseData(Map<String, Object> pDspInfo) {
        // A null or empty map leaves isConfig false, so the 3-second watchdog still reports a
        // config timeout.
        if (pDspInfo == null || pDspInfo.isEmpty()) {
            return;
        }

        isConfig = true;

        // The map must hold an AdData under the key AdData with at least one AdInfo; only the
        // first is used.
        AdData adData = (AdData) pDspInfo.get("AdData");
        mAdInfo = adData.getAdInfos().get(0);

        if (mActivity != null && !mActivity.isFinishing()) {
            LogUtil.d(TAG, "waitTime-->" + mAdInfo.getExtraInfo().getWaitTime());
            // A fresh handler replaces the constructor's. Its timer fails the load if nothing is
            // showing after the ad's wait time in seconds, covering both download and display; a
            // wait time of 5 gives a 5000 ms deadline.
            mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isShowing && mSplashAdListener != null) {
                        mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                                "SplashAd parseData getTimeOut");
                    }
                    LogUtil.d(TAG, "parseData ticked");
                }
            }, TimeUnit.SECONDS.toMillis(mAdInfo.getExtraInfo().getWaitTime()));
        }

        downloadResource(mAdInfo);
    }

    @Override
    public void downloadResource(final AdData.AdInfo adInfo) {

        LogUtil.d(TAG, "downloadResource ThreadName-->" + Thread.currentThread().getName());

        if (adInfo == null) {
            return;
        }

        // to perception
        AdxReportHelper.report(adInfo, mOurBlockId, "03");

        //返回可能多个
        String imgUrl = adInfo.getExtraInfo().getImgUrls().get(0);

        // Only the first image URL is used, and an empty one fails at once without starting a
        // download.
        if (TextUtils.isEmpty(imgUrl)) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "imgUrl is empty");
            }
            return;
        }

        String fileName = null;
        try {
            // The file name is the text after the last slash, so a URL ending in /a/b.jpg gives
            // b.jpg, while a URL ending in a slash gives an empty name and fails below. getImgPath
            // derives the same name, so the show step finds this file.
            fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(fileName)) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "img fileName is empty");
            }
        } else {
            // A URL already in the map is mid-download; this call starts nothing and relies on
            // that download's callbacks.
            if (mDownloadPaths.containsKey(imgUrl)) {
                LogUtil.d(TAG, "imgUrl is exist");
            } else {
                // The splash cache directory is created on demand before the downloader writes
                // into it.
                File file = new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                final String downloadFileName = ValretixAdsConfig.AD_SPLASH_ROOT_PATH + fileName;
                mDownloadPaths.put(imgUrl, downloadFileName);
                HttpHelper.getInstance()
                        .rangeDownload(imgUrl, downloadFileName, new DownloadListener() {
                            @Override
                            public void onDownloadStarted() {
                                isDownloading = true;
                            }

                            @Override
                            public void onDownloadProcess(double pPercent, long pLength) {

                            }

                            @Override
                            public void onDownloadCompleted() {

                                // to perception
                                AdxReportHelper.report(adInfo, mOurBlockId, "04");

                                // The map and the downloading flag are cleared before
                                // chosePlatformAndShow, which would otherwise return at its
                                // isDownloading check.
                                mDownloadPaths.clear();
                                isDownloading = false;
                                chosePlatformAndShow(adInfo);
                            }

                            @Override
                            public void onDownloadFailed(String pReason) {
                                // Clearing the map lets a later call for the same URL start the
                                // download again.
                                isDownloading = false;
                                mDownloadPaths.clear();
                                if (mSplashAdListener != null) {
                                    mSplashAdListener.onAdsFailure(mOurBlockId,
                                            ValretixAdsError.INTERNAL_ERROR, "img " + pReason);
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void chosePlatformAndShow(AdData.AdInfo adInfo) {
        // mHandler is still null only when no earlier step created one, for example when the
        // activity was absent or finishing in both the constructor and parseData; this arms the
        // show timeout those steps skipped.
        if (adInfo != null && mHandler == null) {
            LogUtil.d(TAG, "chosePlatformAndShow waitTime-->" + adInfo.getExtraInfo().getWaitTime());
            mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isShowing && mSplashAdListener != null) {
                        mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                                "SplashAd show getTimeOut");
                    }
                    LogUtil.d(TAG, "chosePlatformAndShow ticked");
                }
            }, TimeUnit.SECONDS.toMillis(adInfo.getExtraInfo().getWaitTime()));
        }

        // Returns while a download is running, after the timer above has been armed, and once a
        // failure has been reported.
        if (adInfo == null || isDownloading || isFailed) {
            return;
        }

        AdData.BasicInfo basicInfo = adInfo.getBasicInfo();
        if (basicInfo == null) {
            LogUtil.e(TAG, "AdData.BasicInfo is null.");
        } else {
            // jump types 0 and 7: silent download or notification
            if (0 == basicInfo.getJumpType()
                    || 7 == basicInfo.getJumpType()) {
                // For these jump types without a deep link, an already installed target package
                // fails the load; a deep link, or any other jump type, skips the check.
                if (TextUtils.isEmpty(basicInfo.getDeepLink())) {
                    if (ContextUtil.isApplicationInstalled(mContext, basicInfo.getPackageName())) {
                        LogUtil.w(TAG, "The app[packageName=" + basicInfo.getPackageName()
                                + "] is installed.");
                        if (mSplashAdListener != null) {
                            mSplashAdListener
                                    .onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                                            basicInfo.getPackageName() + " is installed.");
                        }
                        return;
                    }
                } else {
                    LogUtil.i(TAG, "The deep link is not null, it is " + basicInfo.getDeepLink());
                }
            } else {
                LogUtil.i(TAG, "The jump type is "
                        + basicInfo.getJumpType()
                        + ", not be JUMP_TYPE_SLIENT_DOWNLOAD or JUMP_TYPE_NOTIFICATION.");
            }
        }

        // The path is rebuilt from the URL through getImgPath, not read from mDownloadPaths, which
        // the completion callback has already cleared.
        String imgUrl = adInfo.getExtraInfo().getImgUrls().get(0);

        String filePath = getImgPath(imgUrl);

        if (TextUtils.isEmpty(filePath)) {
            LogUtil.w(TAG, "");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "imgUrl is empty");
            }
            return;
        }
        //执行展示逻辑
        File file = new File(filePath);
        // A missing file returns without a failure callback, leaving the outcome to any pending
        // timeout.
        if (!file.exists()) {
            return;
        }
        //判断物料尺寸是否和设备一致
        int[] imgdimen = BitmapUtil.getImageDimenByPathName(file.getAbsolutePath());
        final int imgWidth = imgdimen[0];
        final int imgHeight = imgdimen[1];

        // -1 in either dimension means BitmapUtil could not read the image; the file is removed
        // from the cache and the load fails.
        if (imgWidth == -1 || imgHeight == -1) {
            file.delete();
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "img File corruption, delete!!!");
            }
            return;
        }

        // Orientation must match the screen: portrait needs height >= width and landscape needs
        // width >= height, so a square image passes either way.
        if (ScreenUtil.isPortrait(mContext)) {
            if (imgHeight < imgWidth) {
                LogUtil.w(TAG, "adx splash portrait but imgheight < imgwidth");
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                            "adx splash portrait but imgheight < imgwidth");
                }
                return;
            }
        } else if (imgWidth < imgHeight) {
            LogUtil.w(TAG, "adx splash landscape but imgWidth < imgheight");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "adx splash landscape but imgWidth < imgheight");
            }
            return;
        }

        LogUtil.d(TAG, "imgWidth -->" + imgWidth + " imgHeight-->" + imgHeight);

        //判断物料宽高是否和比例适配
        int screenWidth = ScreenUtil.getScreenWidth(mContext);
        int screenHeight = ScreenUtil.getScreenHeight(mContext);
        LogUtil.d(TAG, "screenWidth-->" + screenWidth + " screenHeight-->" + screenHeight);

        //产品设定标准以1080*1280为准，图片宽和控件宽保持一致，图片高和细调空间共有设置控件时在控件居中显示
        int height = (int) (1280f * screenWidth / 1080f);
        // Decoding is bounded by the screen width and a height at the 1080:1280 design ratio; a
        // 720 px wide screen gives (int)(1280f * 720 / 1080f) = 853, and a 1080 px screen gives
        // 1280.
        Bitmap bitmap = BitmapUtil.getBitmapFromFile(filePath, screenWidth, height);

        // The activity is checked again after the decode; if it has finished, no view is built and
        // any pending timeout reports the failure.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        // runOnUiThread runs the block at once on the UI thread or posts it otherwise. isShowing
        // is set first so pending timeouts stay silent, and the view gets the field mAdInfo and
        // the wrapper listener, so its events are tracked.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isShowing = true;
                mSplashAdView = new SplashAdView(mActivity, mContainer, mAdInfo, bitmap,
                        mSplashAdListener);
            }
        });

    }

    /**
     * Mirrors the name derivation in downloadResource, returning the cache root plus the text
     * after the last slash, or null for an empty URL or an empty name.
     */
    private String getImgPath(String pImgUrl) {
        String filePath = null;
        if (TextUtils.isEmpty(pImgUrl)) {
            return filePath;
        }

        String fileName = null;
        try {
            fileName = pImgUrl.substring(pImgUrl.lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(fileName)) {
            filePath = ValretixAdsConfig.AD_SPLASH_ROOT_PATH + fileName;
        }
        return filePath;
    }

}

/*
 * Loads the block's ADX ad through an AdxLoader and then puts a NativeAdBeanPro with the platform
 * name, the block id and the image URLs into NativeCacheManager for the game. show, click and
 * unbindView report to the ADX tracker and the preload listener, but only once an ad info exists;
 * without one they do nothing. The activity from preload is kept so a click can open its link.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adx.AdxLoader;
import com.valretix.common.utils.ContextUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * The SDK's own ADX native platform: the block's ADX ad is synced from the ad server and its icon
 * and images cached; the game draws the ad from the bean it is handed and tells of its show, click
 * and close.
 */
public class ValretixNative extends BaseNativePlatform {
    public static final String NAME = "Valretix";
    private final AdxLoader mLoader = new AdxLoader();
    /**
     * Set by preload; click opens links through it.
     */
    private Activity mActivity;

    @Override
    public int getStatusCode(String ourBlockId) {
        return mLoader.getStatusCode();
    }

    @Override
    public void preload(Activity activity, String appKey, String thirdBlockId, String appSecret,
                        final String ourBlockId, InterstitialAdEventListener listener) {
        mActivity = activity;
        // The Runnable reads getAdInfo, so it relies on the loader already holding the ad when it
        // runs.
        mLoader.load(activity, 5, appKey, ourBlockId, listener, new Runnable() {
            @Override
            public void run() {
                NativeAdBeanPro bean = new NativeAdBeanPro();
                bean.platformName = NAME;
                bean.ourBlockId = ourBlockId;
                // The bean carries the whole image URL list, not just the first URL.
                bean.imageUrl = mLoader.getAdInfo().getExtraInfo().getImgUrls();
                NativeCacheManager.getInstance().putNativeCache(bean);
            }
        });
    }

    @Override
    public void show(Activity activity, NativeAdBeanPro bean, View view) {
        if (mLoader.getAdInfo() != null) {
            // Status 3, shown, is set before the impression is reported.
            mLoader.setStatusCode(3);
            AdxReportHelper.track(mLoader.getAdInfo(), bean.ourBlockId, "05");
            mLoader.getListener().onAdShow(bean.ourBlockId, NAME);
        }
    }

    @Override
    public void click(View view, NativeAdBeanPro bean) {
        AdData.AdInfo adInfo = mLoader.getAdInfo();
        if (adInfo != null) {
            AdxReportHelper.track(adInfo, bean.ourBlockId, "06");
            mLoader.getListener().onAdClick(bean.ourBlockId);
            AdData.BasicInfo basicInfo = adInfo.getBasicInfo();
            // An empty deep link falls back to the target URL.
            ContextUtil.openUri(mActivity, basicInfo.getDeepLink().isEmpty() ? basicInfo.getTargetUrl() : basicInfo.getDeepLink());
        }
    }

    @Override
    public void unbindView(View view, NativeAdBeanPro bean) {
        if (mLoader.getAdInfo() != null) {
            // Unbinding counts as a close: the close code is reported and then onAdClose is
            // called.
            AdxReportHelper.track(mLoader.getAdInfo(), bean.ourBlockId, "07");
            mLoader.getListener().onAdClose(bean.ourBlockId);
        }
    }
}

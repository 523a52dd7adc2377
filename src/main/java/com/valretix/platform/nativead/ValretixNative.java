package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adx.AdxLoader;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * The SDK's own ADX native platform: the block's ADX ad is synced from the ad server and its icon
 * and images cached; the game draws the ad from the bean it is handed and tells of its show, click
 * and close.
 */
public class ValretixNative extends BaseNativePlatform {
    public static final String NAME = "Valretix";
    private static final String TAG = "ValretixAds_ValretixNative";
    private int mStatusCode = 0;
    private AdData.AdInfo mAdInfo;
    private Activity mActivity;
    private InterstitialAdEventListener mListener;

    @Override
    public int getStatusCode(String ourBlockId) {
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appKey, String thirdBlockId, String appSecret,
                        final String ourBlockId, InterstitialAdEventListener listener) {
        mActivity = activity;
        mListener = listener;
        mStatusCode = 1;
        AdxLoader.load(activity, 5, appKey, ourBlockId, new AdxLoader.Callback() {
            @Override
            public void onLoaded(AdData.AdInfo adInfo) {
                NativeAdBeanPro bean = new NativeAdBeanPro();
                bean.platformName = NAME;
                bean.ourBlockId = ourBlockId;
                bean.imageUrl = adInfo.getExtraInfo().getImgUrls();
                NativeCacheManager.getInstance().putNativeCache(bean);
                mAdInfo = adInfo;
                mStatusCode = 2;
                mListener.onCacheReady(ourBlockId);
            }

            @Override
            public void onFailed(String reason) {
                LogUtil.w(TAG, "preload failed: " + reason);
                mStatusCode = 4;
                mListener.onAdFailed(ourBlockId, ValretixAdsError.INTERNAL_ERROR, reason);
            }
        });
    }

    @Override
    public void show(Activity activity, NativeAdBeanPro bean, View view) {
        if (mAdInfo != null) {
            mStatusCode = 3;
            AdxReportHelper.track(mAdInfo, bean.ourBlockId, "05");
            mListener.onAdShow(bean.ourBlockId, NAME);
        }
    }

    @Override
    public void click(View view, NativeAdBeanPro bean) {
        if (mAdInfo != null) {
            AdxReportHelper.track(mAdInfo, bean.ourBlockId, "06");
            mListener.onAdClick(bean.ourBlockId);
            AdData.BasicInfo basicInfo = mAdInfo.getBasicInfo();
            ContextUtil.openUri(mActivity, basicInfo.getDeepLink().isEmpty() ? basicInfo.getTargetUrl() : basicInfo.getDeepLink());
        }
    }

    @Override
    public void unbindView(View view, NativeAdBeanPro bean) {
        if (mAdInfo != null) {
            AdxReportHelper.track(mAdInfo, bean.ourBlockId, "07");
            mListener.onAdClose(bean.ourBlockId);
        }
    }
}

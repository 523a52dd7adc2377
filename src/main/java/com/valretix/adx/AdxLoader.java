package com.valretix.adx;

import android.content.Context;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.cache.CacheManager;
import com.valretix.common.utils.LogUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * Loads a block's ADX ad for one of the SDK's own platforms and keeps its state: the ad is synced
 * from the ad server, then its creatives are cached. Status: 0 idle, 1 loading, 2 ready, 3 shown,
 * 4 failed.
 */
public class AdxLoader {
    private static final String TAG = "ValretixAds_AdxLoader";
    private int mStatusCode = 0;
    private AdData.AdInfo mAdInfo;
    private InterstitialAdEventListener mListener;

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    /** The ad last loaded; null before. */
    public AdData.AdInfo getAdInfo() {
        return mAdInfo;
    }

    public InterstitialAdEventListener getListener() {
        return mListener;
    }

    /**
     * Loads the block's ad of that type; once its creatives are cached, runs onLoaded (when given),
     * then the ad is ready and the listener is told.
     */
    public void load(final Context context, final int adType, String appKey, final String ourBlockId,
                     InterstitialAdEventListener listener, final Runnable onLoaded) {
        // Each load replaces the listener, so callbacks of an earlier load still running go to the
        // new one.
        mListener = listener;
        // Status 1 is set before the sync starts. It becomes 2 only after the creatives are
        // cached, and 4 on any failure.
        mStatusCode = 1;
        AdConfigAnalysis.getInstance().syncConfig(1, adType, appKey, ourBlockId, null, new AdConfigRequestListener() {
            @Override
            public void onFinished(String blockId) {
                AdData adData = AdConfigAnalysis.getInstance().getConfigProcessor(adType, ourBlockId).getAdData();
                // A null or empty result is a failure, not a wait: status 4, and the listener is
                // told.
                if (adData == null || adData.getAdInfos().isEmpty()) {
                    failed(ourBlockId, "no ADX ad for " + ourBlockId);
                    return;
                }
                // Only the first ad of the synced data is cached and kept.
                final AdData.AdInfo adInfo = adData.getAdInfos().get(0);
                CacheManager.getInstance().startDownload(context, adInfo, new DownloadListener() {
                    @Override
                    public void onDownloadStarted() {
                    }

                    @Override
                    public void onDownloadProcess(double percent, long length) {
                    }

                    @Override
                    public void onDownloadCompleted() {
                        // mAdInfo is set before onLoaded runs, so onLoaded can read it through
                        // getAdInfo. The status turns ready only after onLoaded returns.
                        mAdInfo = adInfo;
                        if (onLoaded != null) {
                            onLoaded.run();
                        }
                        mStatusCode = 2;
                        mListener.onCacheReady(ourBlockId);
                    }

                    @Override
                    public void onDownloadFailed(String reason) {
                        failed(ourBlockId, reason);
                    }
                });
            }
        });
    }

    /**
     * Used for both an empty sync and a failed download. Both go to the current listener.
     */
    private void failed(String ourBlockId, String reason) {
        LogUtil.w(TAG, "preload failed: " + reason);
        mStatusCode = 4;
        mListener.onAdFailed(ourBlockId, ValretixAdsError.INTERNAL_ERROR, reason);
    }
}

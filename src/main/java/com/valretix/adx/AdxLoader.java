package com.valretix.adx;

import android.content.Context;

import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.cache.CacheManager;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.listener.AdConfigRequestListener;

/**
 * Loads a block's ADX ad for the SDK's own platforms: syncs it from the ad server, then caches its
 * creatives.
 */
public class AdxLoader {

    public interface Callback {
        void onLoaded(AdData.AdInfo adInfo);

        void onFailed(String reason);
    }

    public static void load(final Context context, final int adType, String appKey, final String ourBlockId,
                            final Callback callback) {
        AdConfigAnalysis.getInstance().syncConfig(1, adType, appKey, ourBlockId, null, new AdConfigRequestListener() {
            @Override
            public void onFinished(String blockId) {
                AdData adData = AdConfigAnalysis.getInstance().getConfigProcessor(adType, ourBlockId).getAdData();
                if (adData == null || adData.getAdInfos().isEmpty()) {
                    callback.onFailed("no ADX ad for " + ourBlockId);
                    return;
                }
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
                        callback.onLoaded(adInfo);
                    }

                    @Override
                    public void onDownloadFailed(String reason) {
                        callback.onFailed(reason);
                    }
                });
            }
        });
    }
}

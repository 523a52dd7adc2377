/*
 * A single shared instance that hands cache downloads to HttpHelper.
 */
package com.valretix.adx.cache;

import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;

/**
 * Downloads ADX creatives into the cache.
 */
public class CacheDownloadManager {
    private static final CacheDownloadManager sInstance = new CacheDownloadManager();

    public static CacheDownloadManager getInstance() {
        return sInstance;
    }

    public void download(String url, String localPath, DownloadListener listener) {
        // Passes the URL, target path and listener through unchanged, so all progress and result
        // callbacks come from HttpHelper.
        HttpHelper.getInstance().rangeDownload(url, localPath, listener);
    }
}

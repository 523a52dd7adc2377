/*
 * Gives CacheManager hand-built AdData.AdInfo entries of pAdType 1, 2 and 5, which the test names
 * video, interstitial and native. It checks that the creatives land in the configured cache
 * folders, that the infos are kept, and that bad entries fail. Listener callbacks are written into
 * a shared list as "name outcome" strings. That list is compared as a sorted set without
 * duplicates, because downloads finish in any order.
 */
package com.valretix.adx.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.AdData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.AdServer;
import host.Host;

/** The ADX creative cache for video, interstitial and native ads. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private final List<String> results = new ArrayList<>();

    /**
     * Wraps one adInfos entry in an AdData JSON envelope, decodes it, and returns that single
     * AdInfo.
     */
    private AdData.AdInfo ad(String json) throws Exception {
        AdData adData = new AdData();
        adData.decode(new JSONObject("{\"adInfos\":[" + json + "]}"));
        return adData.getAdInfos().get(0);
    }

    /**
     * Only completion and failure are recorded; start and progress callbacks are ignored.
     */
    private DownloadListener listener(final String name) {
        return new DownloadListener() {
            public void onDownloadStarted() {
            }

            public void onDownloadProcess(double percent, long length) {
            }

            public void onDownloadCompleted() {
                results.add(name + " completed");
            }

            public void onDownloadFailed(String reason) {
                results.add(name + " failed: " + reason);
            }
        };
    }

    @Test
    public void creativesAreCachedAndAnEmptyUrlFails() throws Exception {
        AdServer server = Host.install();
        Application app = RuntimeEnvironment.getApplication();
        ValretixAds.init(app, "app-key");
        String creatives = server.url() + "creatives/";
        AdData.AdInfo video = ad("{\"pAdType\":1,\"pBlockId\":\"v1\",\"extraInfo\":{\"videoUrl\":\"" + creatives
                + "video.mp4\",\"htmlUrl\":\"" + creatives + "page.zip\"}}");
        AdData.AdInfo interstitial = ad("{\"pAdType\":2,\"pBlockId\":\"i1\",\"extraInfo\":{\"imgUrls\":[\"" + creatives
                + "interstitial.png\"]}}");
        AdData.AdInfo nativeAd = ad("{\"pAdType\":5,\"pBlockId\":\"n1\",\"basicInfo\":{\"iconUrl\":\"" + creatives
                + "icon.png\"},\"extraInfo\":{\"imgUrls\":[\"" + creatives + "native.png\"]}}");
        CacheManager cache = CacheManager.getInstance();
        // All three downloads start together and fetch from the server's creatives folder.
        cache.startDownload(app, video, listener("video"));
        cache.startDownload(app, interstitial, listener("interstitial"));
        cache.startDownload(app, nativeAd, listener("native"));
        Host.waitFor(800);
        assertEquals("[interstitial completed, native completed, video completed]", distinct());
        assertTrue(new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH + "video.mp4").exists());
        assertTrue(new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + "page.zip").exists());
        // The cache keeps the very objects passed in: one video, one interstitial, and natives
        // keyed by pBlockId.
        assertSame(video, cache.getVideoAdInfoCache());
        assertSame(interstitial, cache.getInterstitialAdInfoCache());
        assertSame(nativeAd, cache.getNativeAdInfoCache().get("n1"));

        results.clear();
        // Second round: a video with no pBlockId, an interstitial whose only image URL is empty, a
        // video with no videoUrl, another empty interstitial, and a native with images but no
        // iconUrl. Every one of them must fail, and only the native gives a specific reason.
        cache.startDownload(app, ad("{\"pAdType\":1,\"extraInfo\":{\"videoUrl\":\"" + creatives + "video.mp4\"}}"),
                listener("video"));
        cache.startDownload(app, ad("{\"pAdType\":2,\"extraInfo\":{\"imgUrls\":[\"\"]}}"), listener("interstitial"));
        cache.startDownload(app, ad("{\"pAdType\":1,\"extraInfo\":{}}"), listener("queued video"));
        cache.startDownload(app, ad("{\"pAdType\":2,\"extraInfo\":{\"imgUrls\":[\"\"]}}"), listener("queued interstitial"));
        cache.startDownload(app, ad("{\"pAdType\":5,\"extraInfo\":{\"imgUrls\":[\"" + creatives + "native.png\"]}}"),
                listener("native"));
        Host.waitFor(500);
        assertEquals("[interstitial failed: onDownloadFailed, native failed: iconUrl is empty,"
                + " queued interstitial failed: onDownloadFailed, queued video failed: onDownloadFailed,"
                + " video failed: onDownloadFailed]", distinct());

        // Removing the video file and its folder before cleanCache checks that cleaning recreates
        // the video root directory.
        new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH + "video.mp4").delete();
        new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH).delete();
        cache.cleanCache();
        assertTrue(new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH).isDirectory());
    }

    /**
     * The TreeSet sorts the results and drops repeats, so neither the order of arrival nor a
     * repeated callback changes the comparison.
     */
    private String distinct() {
        return new java.util.TreeSet<>(results).toString();
    }
}

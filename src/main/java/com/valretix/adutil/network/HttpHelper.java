/*
 * Runs the SDK's network traffic on one shared cached thread pool. getConfig fetches and parses an
 * ad config, rangeDownload fetches creatives into files, and send fires report and tracking URLs.
 * The blocking I/O in get and download stays on pool threads. Results reach listeners through a
 * Handler on the main looper, so listener code runs on the UI thread. A config body is also
 * written to preferences under a key built by cacheKey. getInstance lazily creates and hands out
 * one instance.
 */
package com.valretix.adutil.network;

import android.os.Handler;
import android.os.Looper;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.properties.ClientProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the ad server on background threads and calls its listeners back on the main thread.
 */
public class HttpHelper {
    private static final String TAG = "ValretixAds_HttpHelper";
    private static HttpHelper sInstance;
    /**
     * A cached pool creates threads on demand and reuses idle ones, so concurrent requests and
     * downloads do not wait behind each other.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HttpHelper();
        }
        return sInstance;
    }

    /**
     * Requests the config of an ad type: the mediation config for apiType 2, the block's ADX ads
     * for any other. The raw answer is kept under the cache key AdConfigAnalysis and the splash ad
     * fall back to.
     */
    public void getConfig(final int apiType, final int adType, String appKey, final String ourBlockId,
                          String debugToolConfig, final AdRequestStateListener listener) {
        // Called on the caller's own thread before the request is queued; the later callbacks come
        // through the main handler.
        listener.onRequestStart();
        // The string values are URL-encoded and the ints are added as they are. Through encode, a
        // null string becomes an empty parameter, e.g. a null appKey gives "&appKey=".
        final String url = ValretixAdsConfig.SERVER_URL + "config?apiType=" + apiType + "&adType=" + adType
                + "&appKey=" + encode(appKey) + "&blockId=" + encode(ourBlockId) + "&platforms=" + encode(debugToolConfig)
                + "&sessionId=" + encode(ClientProperties.getSessionId());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsed on the worker, so a malformed answer ends as CONFIG_DATA_ERROR before
                    // anything is cached.
                    final String body = new String(get(url), "UTF-8");
                    final JSONObject json = new JSONObject(body);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread, and only after the body parsed as JSON.
                            PrefUtil.putString(cacheKey(apiType, adType, ourBlockId), body);
                            if (ValretixAdsConfig.DEV_MODE) {
                                AcceptanceTools.getInstance().setConfigInfo(body);
                            }
                            // For apiType 2 the config is split by parseMediationConfig. Any other
                            // apiType puts the whole JSON under the single key "AdData".
                            listener.onRequestSuccess(adType, apiType == 2 ? parseMediationConfig(json)
                                    : Collections.<String, Object>singletonMap("AdData", json));
                        }
                    });
                } catch (IOException e) {
                    // Connection failures, timeouts and non-2xx statuses arrive as IOException and
                    // map to CONFIG_ERROR; bad JSON maps to CONFIG_DATA_ERROR.
                    fail(e, ValretixAdsError.CONFIG_ERROR);
                } catch (JSONException e) {
                    fail(e, ValretixAdsError.CONFIG_DATA_ERROR);
                }
            }

            private void fail(Exception e, final ValretixAdsError error) {
                LogUtil.w(TAG, "config request failed: " + url + " " + e);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(adType, error);
                    }
                });
            }
        });
    }

    private static String cacheKey(int apiType, int adType, String ourBlockId) {
        // The "dsp_" prefix keeps mediation and ADX answers for the same ad type apart. For adType
        // 1, apiType 2 gives "video_data" and apiType 1 gives "dsp_video_data".
        String prefix = apiType == 2 ? "" : "dsp_";
        switch (adType) {
            case 1:
                return prefix + "video_data";
            case 2:
                return prefix + "interstitial_data";
            case 4:
                return prefix + "splash_data";
            default:
                // Any adType other than 1, 2 or 4 lands here. Only these keys include the block
                // id, so each such block gets its own entry; e.g. adType 5 with block "b7" and
                // apiType 2 gives "native_datab7".
                return prefix + "native_data" + ourBlockId;
        }
    }

    /**
     * Splits a mediation config into its parts; a part missing from the JSON is missing from the
     * map.
     */
    public static Map<String, Object> parseMediationConfig(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        // Each part is added only when present in the JSON.
        if (json.optJSONObject("globalConfig") != null) {
            GlobalConfig globalConfig = new GlobalConfig();
            globalConfig.decode(json.optJSONObject("globalConfig"));
            map.put("globalConfig", globalConfig);
        }
        JSONArray array = json.optJSONArray("appBlockIdList");
        if (array != null) {
            List<AppBlockInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                AppBlockInfo info = new AppBlockInfo();
                // optJSONObject returns null for an element that is not an object, and that null
                // is what decode receives.
                info.decode(array.optJSONObject(i));
                list.add(info);
            }
            map.put("appBlockIdList", list);
        }
        array = json.optJSONArray("thirdPartyAppInfo");
        if (array != null) {
            List<ThirdPartyAppInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ThirdPartyAppInfo info = new ThirdPartyAppInfo();
                info.decode(array.optJSONObject(i));
                list.add(info);
            }
            map.put("thirdPartyAppInfo", list);
        }
        array = json.optJSONArray("thirdBlockList");
        if (array != null) {
            List<ThirdPartyBlockInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ThirdPartyBlockInfo info = new ThirdPartyBlockInfo();
                info.decode(array.optJSONObject(i));
                list.add(info);
            }
            map.put("thirdBlockList", list);
        }
        if (json.optJSONObject("serverInfo") != null) {
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.decode(json.optJSONObject("serverInfo"));
            map.put("serverInfo", serverInfo);
        }
        return map;
    }

    /**
     * Downloads url into localPath through localPath + ".part", resuming a part left by an earlier
     * try; the file appears only when it is whole.
     */
    public void rangeDownload(final String url, final String localPath, final DownloadListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // One download at a time per file, so blocks that share a creative do not write
                // the same part together.
                synchronized (localPath.intern()) {
                    // intern maps equal path strings to one shared object. Downloads to the same
                    // path therefore lock the same monitor from any thread, while different paths
                    // run in parallel.
                    download(url, localPath, listener);
                }
            }
        });
    }

    private void download(String url, String localPath, DownloadListener listener) {
        File file = new File(localPath);
        File part = new File(localPath + ".part");
        try {
            // Creates the cache directory if needed. The result is not checked; a failure shows up
            // when the part file is opened.
            file.getParentFile().mkdirs();
            // A percent of -1 makes post send onDownloadStarted.
            post(listener, -1, 0, null);
            HttpURLConnection connection = open(url);
            if (part.length() > 0) {
                // Asks only for the bytes after those already saved; e.g. a 4000-byte part sends
                // "bytes=4000-".
                connection.setRequestProperty("Range", "bytes=" + part.length() + "-");
            }
            int code = connection.getResponseCode();
            // Accepted answers are 206 with the requested tail, 416, or any other 2xx. Everything
            // else becomes an IOException carrying the code.
            if (code != HttpURLConnection.HTTP_PARTIAL && code != 416 && code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            // On 416 no body is read, and the existing part goes straight to the rename.
            if (code != 416) {
                // Only a 206 appends. A 200 means the server sent the whole file, so the part is
                // rewritten from zero.
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                // The total used for progress is the bytes held plus the bytes coming. A 4000-byte
                // part and a 6000-byte 206 body give 10000.
                long length = (append ? part.length() : 0) + connection.getContentLength();
                InputStream in = connection.getInputStream();
                FileOutputStream out = new FileOutputStream(part, append);
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    // Posted after each chunk of up to 8192 bytes. Percent is the part's size on
                    // disk over the total, and Math.max(1, length) keeps a zero total from
                    // dividing by zero; 7000 of 10000 posts 70.0.
                    post(listener, 100.0 * part.length() / Math.max(1, length), length, null);
                }
                out.close();
                in.close();
            }
            // rename(2) replaces a file already there in one step.
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + localPath);
            }
            // The empty failure string is what post reads as completion; the length is the final
            // file size.
            post(listener, 100, file.length(), "");
        } catch (IOException e) {
            LogUtil.w(TAG, "download failed: " + url + " " + e);
            // The part file is left on disk, so a later call for the same path resumes from it.
            post(listener, 0, 0, e.toString());
        }
    }

    /**
     * Tells the listener on the main thread: started when percent is negative, completed when
     * failure is "", failed when it is a reason, progress otherwise.
     */
    private void post(final DownloadListener listener, final double percent, final long length, final String failure) {
        // With no listener the download still runs, but nothing is posted.
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The checks run in order. Percent comes first, then the failure string, because
                // the completion call also passes a non-negative percent together with "".
                if (percent < 0) {
                    listener.onDownloadStarted();
                } else if ("".equals(failure)) {
                    listener.onDownloadCompleted();
                } else if (failure != null) {
                    listener.onDownloadFailed(failure);
                } else {
                    listener.onDownloadProcess(percent, length);
                }
            }
        });
    }

    /**
     * Requests url in the background and only logs a failure; for reports and tracking.
     */
    void send(final String url) {
        // Nothing is returned to the caller, and the response body is discarded.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    get(url);
                } catch (IOException e) {
                    LogUtil.w(TAG, "report failed: " + url + " " + e);
                }
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts are 5 s to connect and 10 s per read; either surfaces as an IOException.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            // Any status outside 200–299 becomes an IOException, e.g. "HTTP 404".
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // Runs whether the read succeeds or throws.
            connection.disconnect();
        }
    }

    static String encode(String value) {
        try {
            // A null value becomes an empty string. The IllegalStateException branch is reached
            // only if UTF-8 is unsupported, and every Java platform is required to support UTF-8.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

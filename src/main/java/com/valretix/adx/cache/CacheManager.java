/*
 * Queues ad downloads by type (1 video, 2 interstitial, 5 native) and caches each ad's files on
 * disk, telling the caller's listener when everything that ad needs is present. startDownload
 * stores the caller's listener keyed by the AdInfo, appends the ad to its type's queue and posts a
 * message to a main-thread handler, which dequeues one ad and starts its type-specific download.
 * Each type pairs an outer method, whose wrapper listener re-checks on every file callback whether
 * all required files exist, with an inner method that reports "03" and starts downloads through
 * CacheDownloadManager only for files not already on disk. On success the wrapper reports "04",
 * removes the caller's listener from the map and notifies it. The queues, the last dequeued video
 * and interstitial ads, and the native map are shared state read through the getters.
 */
package com.valretix.adx.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.AdxAdInterstitialSDK;
import com.valretix.common.utils.BitmapUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ScreenUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 1\2\5 类型广告的缓存管理
 */
public class CacheManager {
    /**
     * Application context from the most recent startDownload call; in this class it is read only
     * by the portrait check that validates a cached interstitial image.
     */
    private Context mContext;
    private static final String TAG = "ValretixAds_CacheManager";

    private static CacheManager sInstance;
    /**
     * Native ads keyed by block id. An entry is written when the ad is dequeued, before its files
     * finish downloading, and a later ad with the same block id replaces the earlier one.
     */
    private HashMap<String, AdData.AdInfo> mNativeMap = new HashMap<>();
    /**
     * FIFO queues, one per ad type. Ads are appended in downloadNextOne on the caller's thread and
     * removed on the main thread by the handler.
     */
    private LinkedList<AdData.AdInfo> mVideoList = new LinkedList<>();
    private LinkedList<AdData.AdInfo> mInterstitialList = new LinkedList<>();
    private LinkedList<AdData.AdInfo> mNativeList = new LinkedList<>();

    /**
     * The video and interstitial ads most recently taken off their queues. They are set when a
     * download starts, not when it completes.
     */
    private AdData.AdInfo mVideoAdInfo;
    private AdData.AdInfo mInterstitialAdInfo;

    private Handler mHandler;
    /**
     * Message codes for the handler. They differ from the ad type codes used in downloadNextOne,
     * where type 5 maps to code 3.
     */
    private final int DOWNLOAD_VIDEO_NEXTONE = 1;
    private final int DOWNLOAD_INTERSTITIAL_NEXTONE = 2;
    private final int DOWNLOAD_NATIVE_NEXTONE = 3;

    /**
     * Caller listeners keyed by AdInfo. The map is synchronized because startDownload writes it on
     * the caller's thread while the download callbacks read and remove entries.
     */
    private Map<AdData.AdInfo, DownloadListener> listenerHashMap;


    /**
     * Only the listener map is built here; the handler is created on the first valid
     * startDownload.
     */
    private CacheManager() {
        listenerHashMap= Collections.synchronizedMap(new HashMap<AdData.AdInfo, DownloadListener>());
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public synchronized static CacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheManager();
        }
        return sInstance;
    }

    /**
     * Lazily creates a single handler bound to the main looper, so every dequeue and every
     * download start runs on the main thread. It is called only from the synchronized
     * startDownload, so two handlers are never created.
     */
    private void handler(){
        if (mHandler == null) {
            mHandler=new Handler(Looper.getMainLooper()){
                @Override
                public void dispatchMessage(Message msg) {
                    // Messages built with new Message() carry no callback and the handler has no
                    // Callback or handleMessage override, so this call does nothing more; the
                    // switch below does the work.
                    super.dispatchMessage(msg);
                    switch (msg.what) {
                        case DOWNLOAD_VIDEO_NEXTONE:
                            LogUtil.i(TAG,"DOWNLOAD_VIDEO_NEXTONE: "+mVideoList.size());
                            // Each message pops at most one ad, and an empty queue is ignored. For
                            // example, two startDownload calls post two messages, and each message
                            // starts one ad.
                            if (mVideoList.size() > 0) {
                                mVideoAdInfo =mVideoList.getFirst();
                                mVideoList.removeFirst();
                                downloadVideo(mVideoAdInfo);
                            }
                            break;
                        case DOWNLOAD_INTERSTITIAL_NEXTONE:
                            LogUtil.i(TAG,"DOWNLOAD_INTERSTITIAL_NEXTONE: "+mInterstitialList.size());
                            if (mInterstitialList.size() > 0) {
                                mInterstitialAdInfo =mInterstitialList.getFirst();
                                mInterstitialList.removeFirst();
                                downloadInterstitial(mInterstitialAdInfo);
                            }
                            break;
                        case DOWNLOAD_NATIVE_NEXTONE:
                            LogUtil.i(TAG,"DOWNLOAD_NATIVE_NEXTONE: "+mNativeList.size());
                            if (mNativeList.size() > 0) {
                                AdData.AdInfo nativeAd=mNativeList.getFirst();
                                // The ad becomes visible through getNativeAdInfoCache at this
                                // point, before any of its images exist on disk.
                                mNativeMap.put(nativeAd.getpBlockId(), nativeAd);
                                mNativeList.removeFirst();
                                downloadNative(nativeAd);
                            }
                            break;
                    }
                }
            };
        }
    }

    /**
     * A null context or null adInfo fails the listener at once. Nothing is queued and the map is
     * left unchanged.
     */
    public synchronized void startDownload(Context context,AdData.AdInfo adInfo,final DownloadListener downloadListener){
        if (context==null){
            if (downloadListener!=null){
                downloadListener.onDownloadFailed("context not be null");
            }
        }else if (adInfo ==null){
            if (downloadListener!=null){
                downloadListener.onDownloadFailed("AdInfos not be null");
            }
        }else {
            LogUtil.i(TAG,"startDownload: "+adInfo);
            // The singleton keeps the application context rather than the context the caller
            // passed in.
            mContext=context.getApplicationContext();
            // The caller's listener is keyed by the AdInfo object; the per-type wrappers look it
            // up again when files finish, so the same instance must reach the wrapper. A second
            // call with an equal AdInfo replaces the earlier listener. It is dropped once it has
            // been told the result.
            listenerHashMap.put(adInfo,downloadListener);
            handler();
            // The handler must exist before this call, because downloadNextOne posts to it
            // unconditionally.
            downloadNextOne(adInfo);
        }
    }

    private void downloadNextOne(AdData.AdInfo adInfo){
        // Any type other than 1, 2 or 5 is dropped without a message. Its listener stays in the
        // map and is never called.
        switch (adInfo.getpAdType()){
            case 1:
                mVideoList.add(adInfo);
                Message msgV = new Message();
                msgV.what = DOWNLOAD_VIDEO_NEXTONE;
                mHandler.sendMessage(msgV);
                break;
            case 2:
                mInterstitialList.add(adInfo);
                Message msgI = new Message();
                msgI.what = DOWNLOAD_INTERSTITIAL_NEXTONE;
                mHandler.sendMessage(msgI);
                break;
            case 5:
                mNativeList.add(adInfo);
                Message msgN = new Message();
                msgN.what = DOWNLOAD_NATIVE_NEXTONE;
                mHandler.sendMessage(msgN);
                break;
            default:
                break;
        }
    }

    /**
     * 下载视频
     */
    private void downloadVideo(final AdData.AdInfo adInfo) {
        // Wraps the caller's flow. Every file callback from the inner download lands in this
        // wrapper, which succeeds only once the video, and the HTML file when that URL ends in
        // "zip", are both on disk.
        downloadVideo(adInfo, new DownloadListener() {

            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onDownloadProcess(double precent, long length) {

            }

            @Override
            public void onDownloadCompleted() {
                String adUrl = adInfo.getExtraInfo().getVideoUrl();
                String htmlUrl = adInfo.getExtraInfo().getHtmlUrl();
                String fileName;
                try {
                    // The name is the text after the last "/", e.g. ".../v/ad1.mp4" gives
                    // "ad1.mp4". A URL without "/" gives lastIndexOf -1 + 1 = 0, so the whole
                    // string is used; a null URL throws, and the callback then returns without
                    // notifying anyone.
                    fileName = adInfo.getExtraInfo().getVideoUrl().substring(adInfo.getExtraInfo().getVideoUrl().lastIndexOf("/")+1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (!TextUtils.isEmpty(adUrl) && !TextUtils.isEmpty(htmlUrl)) {
                    DownloadListener downloadListener = listenerHashMap.get(adInfo);
                    // If the video is not yet present, this callback came from the HTML download
                    // finishing first. The wrapper waits for the video's own callback, which
                    // checks again.
                    if (getVideoFileIsExist(fileName)) {
                        if (!TextUtils.isEmpty(adInfo.getExtraInfo().getHtmlUrl())) {
                            if (adInfo.getExtraInfo().getHtmlUrl().endsWith("zip")) {
                                try {
                                    String htmlFileName= adInfo.getExtraInfo().getHtmlUrl().substring(adInfo.getExtraInfo().getHtmlUrl().lastIndexOf("/")+1);
                                    if (getVideoFileIsExist(fileName)&&getHtmlFileIsExist(htmlFileName)) {
                                        // "04" is reported only when the required files are
                                        // confirmed present. The listener is then removed so that
                                        // a second file callback cannot complete the ad twice.
                                        AdxReportHelper.report(adInfo, "04");
                                        listenerHashMap.remove(adInfo);
                                        if (downloadListener != null)
                                            downloadListener.onDownloadCompleted();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            } else {
                                if (getVideoFileIsExist(fileName)) {
                                    AdxReportHelper.report(adInfo, "04");
                                    listenerHashMap.remove(adInfo);
                                    if (downloadListener != null)
                                        downloadListener.onDownloadCompleted();
                                }
                            }
                        } else if (downloadListener != null) {
                            downloadListener.onDownloadFailed("AdInfo HtmlUrl is empty");
                        }
                    }
                }
            }

            @Override
            public void onDownloadFailed(String errMsg) {
                // Failure reaches the caller; when another video is queued, the queue advances.
                int size=mVideoList.size();
                DownloadListener downloadListener = listenerHashMap.remove(adInfo);
                if (downloadListener != null)
                    downloadListener.onDownloadFailed("onDownloadFailed");
                // The size is read before the listener is removed. Any remaining queued video
                // triggers one more dequeue, in addition to the message that was posted when that
                // ad was enqueued.
                if(size>=1){
                    Message msg = new Message();
                    msg.what = DOWNLOAD_VIDEO_NEXTONE;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @SuppressLint("LongLogTag")
    private void downloadVideo(AdData.AdInfo adInfo, final DownloadListener listener) {
        // Both URLs are required even when the HTML is not an archive; if either is empty, the
        // listener fails without any report.
        if (!TextUtils.isEmpty(adInfo.getExtraInfo().getVideoUrl())&&!TextUtils.isEmpty(adInfo.getExtraInfo().getHtmlUrl())) {
            String fileName;
            try {
                fileName = adInfo.getExtraInfo().getVideoUrl().substring(adInfo.getExtraInfo().getVideoUrl().lastIndexOf("/")+1);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG,"iconurl must not be null");
                return;
            }

            //check video file is exists
            boolean flag = false;
            // The flag records that the video is already cached, so completion can be signalled
            // here without waiting for a download callback.
            if (getVideoFileIsExist(fileName)) {
                flag = true;
            } else {
                // For example, "ad1.mp4" is saved to AD_VIDEO_ROOT_PATH + "ad1.mp4", the same path
                // that getVideoFileIsExist checks later.
                String path = ValretixAdsConfig.AD_VIDEO_ROOT_PATH + fileName;
                CacheDownloadManager.getInstance().download(adInfo.getExtraInfo().getVideoUrl(),
                        path, listener);
            }
            // "03" is reported once the download has been started, whether or not the video was
            // already cached.
            AdxReportHelper.report(adInfo, "03");
            if (!TextUtils.isEmpty(adInfo.getExtraInfo().getHtmlUrl())) {
                // Only an HTML URL ending in ".zip" is fetched to disk; any other HTML URL adds no
                // file requirement here.
                if (adInfo.getExtraInfo().getHtmlUrl().endsWith(".zip")) {
                    String file_name;
                    try {
                        file_name=adInfo.getExtraInfo().getHtmlUrl().substring(adInfo.getExtraInfo().getHtmlUrl().lastIndexOf("/") + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG," must not be null");
                        return;
                    }
                    if (getHtmlFileIsExist(file_name)) {
                        // Completion is signalled directly only when both files were already
                        // cached. Otherwise it arrives through the download callbacks.
                        if (flag && listener != null) {
                            listener.onDownloadCompleted();
                        }
                    } else {
                        String paths = ValretixAdsConfig.AD_HTML_ROOT_PATH + file_name;
                        CacheDownloadManager.getInstance().download(adInfo.getExtraInfo().getHtmlUrl(),
                                paths, listener);
                    }
                } else if (flag&&listener != null) {
                    listener.onDownloadCompleted();
                }
            }
        } else if (listener != null) {
            listener.onDownloadFailed("AdInfo videoUrl or HtmlUrl is empty");
        }
    }

    @SuppressLint("LongLogTag")
    public void cleanCache() {
        // The body only creates directories. If the video root is missing, only that directory is
        // made; the HTML root is created on a later call, once the video root exists.
        File dir = new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            File dirs = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH);
            if (!dirs.exists()) {
                dirs.mkdirs();
            }
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param name
     * @return true or false
     */
    private boolean getVideoFileIsExist(String name) {
        // Takes a bare file name and resolves it under the video root. An empty or null name
        // returns false without touching the disk.
        if (!TextUtils.isEmpty(name)) {
            File file = new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH + name);
            return file.exists();
        }
        return false;
    }
    private boolean getHtmlFileIsExist(String name) {
        if (!TextUtils.isEmpty(name)) {
            File file = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + name);
            return file.exists();
        }
        return false;
    }


    public AdData.AdInfo getVideoAdInfoCache() {
        // Returns the last dequeued video ad, or null before any video has been dequeued. Its
        // files may still be downloading.
        if (mVideoAdInfo != null) {
            return mVideoAdInfo;
        }
        return null;
    }


    /**
     * download Interstitial
     */
    private void downloadInterstitial(final AdData.AdInfo adInfo) {
        // The wrapper succeeds as soon as the first image's file name is found by
        // AdxAdInterstitialSDK.getImageFileIsExist. The icon and border downloads do not affect
        // completion.
        downloadInterstitial(adInfo, new DownloadListener() {
            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onDownloadProcess(double precent, long length) {

            }

            @Override
            public void onDownloadCompleted() {
                // The first image URL is read outside the try, so only a failure in name
                // extraction is caught. That case returns silently and leaves the listener in the
                // map.
                String adUrl=adInfo.getExtraInfo().getImgUrls().get(0);
                String fileName;
                try {
                    fileName= IdsUtil.getFileAllNameByUrl(adUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (!TextUtils.isEmpty(adUrl)) {
                    if (AdxAdInterstitialSDK.getImageFileIsExist(fileName)) {
                        AdxReportHelper.report(adInfo, "04");
                        DownloadListener downloadListener= listenerHashMap.remove(adInfo);
                        if (downloadListener!= null)
                            downloadListener.onDownloadCompleted();
                    }
                }
            }

            @Override
            public void onDownloadFailed(String errMsg) {
                // Failure messages are replaced by the fixed text "onDownloadFailed", so the
                // caller never sees the original errMsg.
                int size=mInterstitialList.size();
                // Same as the video path: the caller hears of it, and a queued one goes next.
                DownloadListener downloadListener = listenerHashMap.remove(adInfo);
                if (downloadListener != null)
                    downloadListener.onDownloadFailed("onDownloadFailed");
                if(size>=1){
                    Message msg = new Message();
                    msg.what = DOWNLOAD_INTERSTITIAL_NEXTONE;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    private void downloadInterstitial(AdData.AdInfo adInfo, DownloadListener downloadListener) {
        // 说明只需要缓存一张图片
        if (adInfo.getExtraInfo().getImgUrls() != null && adInfo.getExtraInfo().getImgUrls().size() >= 1) {
            // Only the first image URL decides completion; any further URLs in the list are not
            // downloaded here.
            String imgUrl = adInfo.getExtraInfo().getImgUrls().get(0);
            if (TextUtils.isEmpty(imgUrl)) {
                // IMAGE URL IS NULL
                if (downloadListener != null) {
                    downloadListener.onDownloadFailed("imageUrl is empty");
                }
            } else {
                String fileName;
                try {
                    fileName = IdsUtil.getFileAllNameByUrl(imgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // The icon and border downloads are fire-and-forget with null listeners; their
                // success or failure never reaches the caller.
                downloadIcon(adInfo);
                downloadBorder(adInfo);
                AdxReportHelper.report(adInfo, "03");

                // A cached image gets an aspect-ratio check before completion. A freshly
                // downloaded image goes straight to the wrapper through downloadImage and is
                // completed without this check.
                if (AdxAdInterstitialSDK.getImageFileIsExist(fileName)) {
                    if (!TextUtils.isEmpty(fileName)) {
                        String currentPath = ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + fileName;
                        File file = new File(currentPath);
                        if (!file.exists()) {
                            LogUtil.e(TAG, "interstitial image file is not exists");
                        } else {
                            // 图片存在
                            int[] dimens = BitmapUtil.getImageDimenByPathName(currentPath);
                            // The dimension array is read as index 0 = width and index 1 = height.
                            int imageWidth = dimens[0];
                            int imageHeight = dimens[1];
                            double scale;
                            if (ScreenUtil.isPortrait(mContext)) {
                                LogUtil.e(TAG, "AdxInterstitialView imgWidth/imgHeight"
                                        + " >1.5");
                                LogUtil.d(TAG, "isPortrait true");
                                // Worked ratios: 1200x600 gives 2.0, which fails in portrait and
                                // passes in landscape. 720x1280 gives 0.5625, which passes in
                                // portrait and fails in landscape. 1080x720 gives exactly 1.5,
                                // which passes in both orientations. Double division means a zero
                                // height yields Infinity or NaN instead of an exception, and NaN
                                // passes both checks.
                                scale = ((double) imageWidth
                                        / (double) imageHeight);
                                if (scale > 1.5) {
                                    if (downloadListener != null)
                                        downloadListener.onDownloadFailed("AdxInterstitialView imgWidth/imgHeight"
                                                + " >1.5");
                                    return;
                                }
                            } else {
                                LogUtil.d(TAG, "isPortrait false");
                                scale = ((double) imageWidth
                                        / (double) imageHeight);
                                if (scale < 1.5) {
                                    LogUtil.e(TAG, "AdxInterstitialView "
                                            + "imgWidth/imgHeight <1.5");
                                    if (downloadListener != null)
                                        downloadListener.onDownloadFailed("AdxInterstitialView "
                                                + "imgWidth/imgHeight <1.5");
                                    return;
                                }
                            }
                            LogUtil.d(TAG, "scale-->" + scale);
                            // This calls the wrapper, which checks the file again and then reports
                            // "04" to the caller.
                            if (downloadListener != null)
                                downloadListener.onDownloadCompleted();
                        }
                    } else {
                        if (downloadListener != null) {
                            downloadListener.onDownloadFailed("IMAGE_URL_ERROR");
                        }
                    }
                } else {
                    // When the image is absent, its download's callbacks drive the wrapper
                    // directly.
                    downloadImage(imgUrl, fileName, adInfo.getpAdType(), downloadListener);
                }
            }
        } else if (downloadListener != null) {
            downloadListener.onDownloadFailed("AdInfo imgUrl is empty");
        }

    }

    private void downloadImage(String imgUrl, String fileName, int type, DownloadListener downloadListener) {
        if (TextUtils.isEmpty(imgUrl)) {
            if (downloadListener != null) {
                downloadListener.onDownloadFailed("IMAGE_URL_ERROR");
            }
        }

        // The ad type picks the target directory: 2 means interstitial, 5 means native, and any
        // other type starts no download and notifies no one.
        if (type == 2) {
            CacheDownloadManager.getInstance().download(imgUrl,
                    ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + fileName, downloadListener);

        } else if (type == 5) {
            CacheDownloadManager.getInstance().download(imgUrl,
                    ValretixAdsConfig.AD_NATIVE_ROOT_PATH + fileName, downloadListener);
        }
    }

    /**
     * The icon is saved under the directory chosen by the ad's own type, so an interstitial's icon
     * goes to the interstitial root.
     */
    private void downloadIcon(AdData.AdInfo adInfo) {
        if (!TextUtils.isEmpty(adInfo.getBasicInfo().getIconUrl())) {
            String fileName;
            try {
                fileName = IdsUtil.getFileAllNameByUrl(adInfo.getBasicInfo().getIconUrl());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // The cached check goes through AdxAdInterstitialSDK using the bare file name, just as
            // the main interstitial image does.
            if (!AdxAdInterstitialSDK.getImageFileIsExist(fileName)) {
                LogUtil.d(TAG, "icon download url: "
                        + adInfo.getBasicInfo().getIconUrl());
                downloadImage(adInfo.getBasicInfo().getIconUrl(), fileName, adInfo.getpAdType(), null);
            }
        }
    }

    private void downloadBorder(AdData.AdInfo adInfo) {
        if (!TextUtils.isEmpty(adInfo.getExtraInfo().getBorder())) {
            // A border value that does not start with "http" is treated as something other than a
            // URL, and nothing is downloaded for it.
            if (adInfo.getExtraInfo().getBorder().startsWith("http")) {
                LogUtil.d(TAG, "border download url: "
                        + adInfo.getExtraInfo().getBorder());
                String fileName;
                try {
                    fileName= IdsUtil.getFileAllNameByUrl(adInfo.getExtraInfo().getBorder());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                if (!AdxAdInterstitialSDK.getImageFileIsExist(fileName)) {
                    downloadImage(adInfo.getExtraInfo().getBorder(), fileName,
                            adInfo.getpAdType(), null);
                }
            }
        }
    }

    public AdData.AdInfo getInterstitialAdInfoCache() {
        // Returns the last dequeued interstitial ad, or null before any has been dequeued.
        if (mInterstitialAdInfo != null) {
            return mInterstitialAdInfo;
        }
        return null;
    }


    /**
     * download Native
     */
    private void downloadNative(final AdData.AdInfo adInfo) {
        // The native wrapper is reached once for every icon or image callback. Each time it
        // recounts which required files are on the disk.
        downloadNative(adInfo, new DownloadListener() {

            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onDownloadProcess(double precent, long length) {

            }

            @Override
            public void onDownloadCompleted() {
                // Example: with three image URLs, the count must reach 3 and the icon must also
                // exist under the native root. If the icon lands last, the earlier callbacks set
                // no flag, and the icon's own callback completes the ad. A URL that appears twice
                // is counted twice.
                int count = 0;
                List<String> imageUrls=adInfo.getExtraInfo().getImgUrls();
                int size=imageUrls.size();
                boolean flag=false;
                for(String url: imageUrls) {
                    if (getImageFileIsExist(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + IdsUtil
                            .getFileAllNameByUrl(url))) {
                        count++;
                        if (count == size) {
                            if(getImageFileIsExist(ValretixAdsConfig.AD_NATIVE_ROOT_PATH+
                                    IdsUtil.getFileAllNameByUrl(adInfo.getBasicInfo().getIconUrl()))){
                                flag=true;
                                break;
                            }
                        }
                    }
                }
                if(flag){
                    // Removed, so a later file's callback does not complete it again.
                    DownloadListener downloadListener= listenerHashMap.remove(adInfo);
                    if (downloadListener!= null)
                        downloadListener.onDownloadCompleted();
                }
            }

            @Override
            public void onDownloadFailed(String errMsg) {
                // Unlike the other types, the original errMsg is passed on. No further native ad
                // is dequeued here, so queued ads rely on their own enqueue messages.
                DownloadListener downloadListener= listenerHashMap.remove(adInfo);
                if (downloadListener!= null)
                    downloadListener.onDownloadFailed(errMsg);
            }
        });
    }


    private void downloadNative(AdData.AdInfo adInfo, final DownloadListener downloadListener) {
        // At least one image URL is required; with none, the ad fails before any report or
        // download.
        if (adInfo.getExtraInfo().getImgUrls() != null && adInfo.getExtraInfo().getImgUrls().size() >= 1) {
            // This report includes the block id, while the other ad types report only the AdInfo
            // and the code.
            AdxReportHelper.report(adInfo, adInfo.getpBlockId(), "03");

            String iconUrl = adInfo.getBasicInfo().getIconUrl();
            // An empty icon URL fails the caller, but the image loop below still runs. The wrapper
            // has already removed the listener, so later image callbacks find none.
            if (TextUtils.isEmpty(iconUrl)) {
                // IconUrl IS NULL
                if (downloadListener != null) {
                    downloadListener.onDownloadFailed("iconUrl is empty");
                }
            } else {
                String fileName = IdsUtil.getFileAllNameByUrl(iconUrl);
                // Each file gets a relay listener that forwards to the wrapper. The icon and the
                // images therefore all feed the same completion check.
                downloadImage(iconUrl, fileName, adInfo.getpAdType(), new DownloadListener() {
                    @Override
                    public void onDownloadStarted() {

                    }

                    @Override
                    public void onDownloadProcess(double precent, long length) {

                    }

                    @Override
                    public void onDownloadCompleted() {
                        if (downloadListener != null)
                            downloadListener.onDownloadCompleted();
                    }

                    @Override
                    public void onDownloadFailed(String errMsg) {
                        if (downloadListener != null)
                            downloadListener.onDownloadFailed(errMsg);
                    }
                });
            }

            List<String> imageUrls = adInfo.getExtraInfo().getImgUrls();
            for (String imageUrl : imageUrls) {
                String fileName;
                try {
                    fileName = IdsUtil.getFileAllNameByUrl(imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An image URL whose name cannot be extracted is skipped. The wrapper still
                    // counts every URL in the list, so a skipped file's name must also resolve and
                    // exist on disk before the ad can complete.
                    continue;
                }
                if (!TextUtils.isEmpty(fileName)) {
                    downloadImage(imageUrl, fileName, adInfo.getpAdType(), new DownloadListener() {
                        @Override
                        public void onDownloadStarted() {

                        }

                        @Override
                        public void onDownloadProcess(double precent, long length) {

                        }

                        @Override
                        public void onDownloadCompleted() {
                            if (downloadListener != null)
                                downloadListener.onDownloadCompleted();
                        }

                        @Override
                        public void onDownloadFailed(String errMsg) {
                            if (downloadListener != null)
                                downloadListener.onDownloadFailed(errMsg);
                        }
                    });
                }
            }

        } else if (downloadListener != null) {
            downloadListener.onDownloadFailed("AdInfo imgUrl is empty");
        }
    }



    public Map<String, AdData.AdInfo> getNativeAdInfoCache() {
        // The field is set at declaration and never reassigned here, so the live map itself is
        // returned rather than null or a copy.
        if (mNativeMap != null) {
            return mNativeMap;
        }
        return null;
    }

    /**
     * 判断文件是否存在
     *
     * @param currentPath
     * @return
     */
    public static boolean getImageFileIsExist(String currentPath) {
        // Unlike the private checks, which resolve a bare name under a fixed root, this one takes
        // a full path.
        if (!TextUtils.isEmpty(currentPath)) {
            File file = new File(currentPath);
            return file.exists();
        }
        return false;
    }

}

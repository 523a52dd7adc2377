/*
 * Runs a rewarded video ad module, with at most one instance registered under the "video" key in
 * the shared sdkMap. The constructor registers the instance, reads the platform list and starts a
 * config sync, and the sync callback starts preloading third-party platforms. isReady() checks a
 * block against init, network, rate and show limits, records the cache result in readyMap and
 * starts another preload. show() picks a platform, first from the block's priority config and
 * otherwise through the config manager's choice, and hands it the activity. Platform callbacks go
 * to whichever listener field is set, count shows and resync config.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.VideoConfigManager;
import com.valretix.factory.VideoFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.LenovoVideoListener;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.properties.ClientProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ValretixVideoAd {

    private static final String TAG = "ValretixAds_ValretixVideoAd";
    /**
     * Passed to the preload as its type, so a started video counts against a per-platform
     * show-limit key with a "priorit" suffix, while NORMAL counts against the plain per-platform
     * key.
     */
    private static final int PRIORIT = 1;
    private static final int NORMAL = 2;

    private Activity mActivity;
    private Context mContext;
    private IValretixAdsListener mValretixAdsListener;
    private IValretixAdsLenovoListener mValretixAdsLenovoListener;
    /**
     * Platform list from VideoFactory, read once in the constructor and sent with every config
     * sync.
     */
    private String adList = "";
    /**
     * Counts consecutive isReady() misses and is reset to 0 on a ready result; once it exceeds 3,
     * downloadVideoAd() preloads from the normal queue even while priority configs are still
     * pending.
     */
    private int retry = 0;
    /**
     * Last isReady() result per our block id; show() skips its own cache check when the entry is
     * true and sets the entry back to false after handing off to a platform.
     */
    private HashMap<String, Boolean> readyMap = new HashMap<>();
    /**
     * Set only at the end of a constructor run that passed every check; isReady(), show() and
     * onMessageReceived() return early while it is false.
     */
    private boolean isInit = false;
    /**
     * Filled lazily and cached by getConfigProcessor(); it stays null while the lookup fails.
     */
    private VideoConfigManager mVideoConfigManager;

    private Set<String> mBlockSet = new HashSet<String>(4);

    /**
     * The lifecycle hooks are static and forward to the VideoFactory singleton, so they reach its
     * platforms no matter which instance is registered; onStart and onStop do nothing.
     */
    public static void onStart(){

    }

    public static void onResume(){
        VideoFactory.getInstance().onResume();
    }

    public static void onPause(){
        VideoFactory.getInstance().onPause();
    }

    public static void onStop(){

    }

    public static void onDestroy(){
        VideoFactory.getInstance().onDestroy();
    }

    public ValretixVideoAd(Activity activity, IValretixAdsListener valretixAdsListener) {
        LogUtil.i("ValretixAds_PRODUCT_INFO", "version:3.11.0 product:ValretixVideoAd");
        LogUtil.i(TAG, "----------ValretixVideoAd init----------");
        // The module registers itself only after ValretixAds is initialized, so an early call leaves
        // no sdkMap entry and a later construction can still succeed.
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds is not initialized");
            return;
        }
        // A second construction while one instance is registered returns here with isInit still
        // false, so that second object rejects every later call.
        if (ClientProperties.sdkMap.containsKey("video")) {
            LogUtil.w(TAG, "Video AD module already be initialized.");
            return;
        }
        // Registration happens before the activity null check; a null activity frees the "video"
        // slot again before it throws, so a later construction can still succeed.
        ClientProperties.sdkMap.put("video", this);
        // In dev mode each public entry point writes a timestamped line to the acceptance tool.
        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String realTime = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(realTime + " ValretixVideoAd 初始化\n\n");
        }
        if (activity == null) {
            LogUtil.e(TAG, "RewardVideo INITIALIZE_FAILED：activity can not be null");
            ClientProperties.sdkMap.remove("video");
            throw new IllegalArgumentException("Activity is expired!");
        }
        mActivity = activity;
        // The application context, not the activity, is kept for network checks and preference
        // reads.
        mContext = ClientProperties.getApplicationContext();
        // Exactly one listener field is set: an extended listener goes only into the second field,
        // anything else, null included, into the first; every callback path checks both fields, so
        // either kind receives events.
        if (valretixAdsListener instanceof IValretixAdsLenovoListener) {
            mValretixAdsLenovoListener = (IValretixAdsLenovoListener) valretixAdsListener;
        } else {
            mValretixAdsListener = valretixAdsListener;
        }

        adList = VideoFactory.getInstance().getPlatformList();
        LogUtil.i(TAG, "Video Ad Platform List : " + adList);

        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("15");
        ReportHelper.getInstance().reportVideo(builder);
        // isInit is set before syncConfig() starts; preloading begins only when the sync reports
        // back in onFinished.
        isInit = true;
        syncConfig();
    }

    /**
     * Returns false on any failed gate. Each caught failure returns before touching retry, readyMap
     * or the preload. Only a pass through rate and show limit updates the retry count, records the
     * result and starts downloadVideoAd().
     */
    public boolean isReady(String ourBlockId) {
        LogUtil.i(TAG, "---------------ValretixVideoAd isReady---------------");
        long old = System.currentTimeMillis();
        boolean result = false;
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds is not initialized");
            return result;
        }
        if (!isInit) {
            LogUtil.e(TAG, "ValretixVideoAd is not initialized");
            return result;
        }
        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String realTime = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(realTime + " ValretixVideoAd isReady: " + ourBlockId + "\n\n");
        }
        if (TextUtils.isEmpty(ourBlockId)) {
            LogUtil.e(TAG, "isReady ourBlockId error");
            // An empty block id is reported with the id as given before returning false.
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1701");
            ReportHelper.getInstance().reportVideo(builder);
            return result;
        }
        if (mContext == null) {
            LogUtil.e(TAG, "getCacheReady context error");
            return result;
        }
        if (!NetworkUtil.isConnected(mContext)) {
            LogUtil.w(TAG, "getCacheReady network connection failed");
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1703");
            ReportHelper.getInstance().reportVideo(builder);
            return result;
        }
        // Null here means the config processor lookup failed; getConfigProcessor() tries again on
        // the next call.
        VideoConfigManager videoConfigManager = getConfigProcessor();
        if (videoConfigManager == null) {
            return result;
        }
        if (!videoConfigManager.judgeBlockIsAllowNew(ourBlockId)) {
            LogUtil.w(TAG, "judge block rate not pass");
            return result;
        }
        if (!videoConfigManager.impressionLimitNew(ourBlockId)) {
            LogUtil.w(TAG, "judge block show limit not pass");
            return result;
        }
        result = videoConfigManager.getCacheReady(ourBlockId);
        if (!result) {
            LogUtil.w(TAG, ourBlockId + " not cache ready");
            retry++;
        } else {
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1700");
            ReportHelper.getInstance().reportVideo(builder);
            retry = 0;
        }
        // A preload is started on every call that gets this far, ready or not, and it runs after
        // retry is updated, so the retry value it reads already includes this call.
        downloadVideoAd();
        readyMap.put(ourBlockId, result);
        long time = System.currentTimeMillis() - old;
        LogUtil.d(TAG, "isReady() " + ourBlockId + " expend " + time + "ms   " + result);
        return result;
    }

    /**
     * Gates run in order: init, cache readiness, parameters, network, show limit; the init gates
     * return silently, while every later failing gate sends a dismissal and then a failure to the
     * set listener before returning.
     */
    public void show(Activity activity, String ourBlockId) {
        LogUtil.i(TAG, "---------------ValretixVideoAd show---------------");
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds is not initialized");
            return;
        }
        if (!isInit) {
            LogUtil.e(TAG, "ValretixVideoAd is not initialized");
            return;
        }
        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String realTime = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(realTime + " ValretixVideoAd show: " + ourBlockId + "\n\n");
        }
        // A true entry from the last isReady() skips the cache check; a missing or false entry
        // asks the config manager directly.
        if (!readyMap.containsKey(ourBlockId) || !readyMap.get(ourBlockId)) {
            LogUtil.e(TAG, "We strongly recommend calling the getCacheReady method first!");
            // Like the other failed checks below, a cache that is not ready ends the show with an
            // error to the listener.
            if (!getConfigProcessor().getCacheReady(ourBlockId)) {
                LogUtil.w(TAG, "The getCacheReady method return false, our block id is " + ourBlockId);
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.ERROR);
                    mValretixAdsListener.onAdsFailure(ourBlockId, ValretixAdsError.SHOW_ERROR, "not ready");
                }
                if (mValretixAdsLenovoListener != null) {
                    mValretixAdsLenovoListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.ERROR);
                    mValretixAdsLenovoListener.onAdsFailure(ourBlockId, ValretixAdsError.SHOW_ERROR, "not ready");
                }
                return;
            }
        }
        // The parameter check comes after the cache check, so an empty block id still reaches
        // getCacheReady() above.
        if (activity == null || TextUtils.isEmpty(ourBlockId)) {
            LogUtil.e(TAG, "show param error");
            if (mValretixAdsListener != null) {
                mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.ERROR);
                mValretixAdsListener.onAdsFailure(ourBlockId, ValretixAdsError.SHOW_ERROR, "show param error");
            }
            if (mValretixAdsLenovoListener != null) {
                mValretixAdsLenovoListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.ERROR);
                mValretixAdsLenovoListener.onAdsFailure(ourBlockId, ValretixAdsError.SHOW_ERROR, "show param error");
            }
            return;
        }
        if (!NetworkUtil.isConnected(mContext)) {
            LogUtil.w(TAG, "network connection failed");
            if (mValretixAdsListener != null) {
                mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.ERROR);
                mValretixAdsListener.onAdsFailure(ourBlockId, ValretixAdsError.SHOW_ERROR, "network error");
            }
            if (mValretixAdsLenovoListener != null) {
                mValretixAdsLenovoListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.ERROR);
                mValretixAdsLenovoListener.onAdsFailure(ourBlockId, ValretixAdsError.SHOW_ERROR, "network error");
            }
            return;
        }
        // The show limit is checked again because shows may have happened since isReady(); on
        // failure the first listener gets SKIPPED while the extended one gets ERROR.
        if (!checkBlockLimit(ourBlockId)) {
            LogUtil.w(TAG, "over than show limit");
            if (mValretixAdsListener != null) {
                mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.SKIPPED);
                mValretixAdsListener.onAdsFailure(ourBlockId, ValretixAdsError.SHOW_ERROR, "show limit over");
            }
            if (mValretixAdsLenovoListener != null) {
                mValretixAdsLenovoListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.ERROR);
                mValretixAdsLenovoListener.onAdsFailure(ourBlockId, ValretixAdsError.SHOW_ERROR, "show limit error");
            }
            return;
        }
        // A priority config wins over the general choice when the block has one and
        // chosePrioritBlockConfig() returns a pick; that path returns early.
        Map<String, ThirdPartyBlockInfo> thirdBlockInfoMap = getConfigProcessor().getThirdPartyBlockInfos();
        ThirdPartyBlockInfo thirdPartyBlockInfo = thirdBlockInfoMap.get(ourBlockId);
        if (thirdPartyBlockInfo != null) {
            ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig = getConfigProcessor().chosePrioritBlockConfig(thirdPartyBlockInfo.getPrioritConfig());
            if (prioritBlockConfig != null) {
                LogUtil.i(TAG, "The selected third-party platform is " + prioritBlockConfig.getThirdPartyName()
                        + ", third-party block id is " + prioritBlockConfig.getThirdPartyBlockId()
                        + ", our block id is " + ourBlockId);
                // The priority path clears the readyMap entry too, so the next show() for this
                // block must pass a fresh cache check.
                VideoFactory.getInstance().getPlatform(prioritBlockConfig.getThirdPartyName()).show(activity, prioritBlockConfig.getThirdPartyBlockId(), ourBlockId);
                readyMap.put(ourBlockId, false);
                return;
            }
        }
        LogUtil.i(TAG, "Can not find prior AD, choose lucky platform., our block id is " + ourBlockId);
        // Fallback path: the config manager chooses a platform for the block, then the block's
        // configs are scanned for that platform name to find the third-party block id, and show()
        // is called for each config whose name matches; if none matches, nothing is shown and no
        // listener callback fires here.
        ThirdPartyAppInfo info = getConfigProcessor().choseLuckyPlatformNew(ourBlockId);
        if (info != null) {
            Map<String, ThirdPartyBlockInfo> blockInfoMap = getConfigProcessor().getThirdPartyBlockInfos();
            ThirdPartyBlockInfo blockInfo = blockInfoMap.get(ourBlockId);
            if (blockInfo != null) {
                if (blockInfo.getConfigs() != null && !blockInfo.getConfigs().isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig config : blockInfo.getConfigs()) {
                        if (!TextUtils.isEmpty(info.getThirdPartyName()) && !TextUtils.isEmpty(config.getThirdPartyName())) {
                            if (info.getThirdPartyName().equals(config.getThirdPartyName())) {
                                String thirdPartyBlockId = config.getThirdBlockId();
                                LogUtil.i(TAG, "The selected third-party platform is " + info.getThirdPartyName()
                                        + ", third-party block id is " + thirdPartyBlockId
                                        + ", our block id is " + ourBlockId);
                                VideoFactory.getInstance().getPlatform(info.getThirdPartyName()).show(activity, thirdPartyBlockId, ourBlockId);
                            }
                        } else {
                            LogUtil.e(TAG, "info.getName is null or config.get3rdName is null");
                        }
                    }
                } else {
                    LogUtil.e(TAG, "blockInfo.getConfigs() is Empty");
                }
            } else {
                LogUtil.e(TAG, "blockInfo is null");
            }
        } else {
            LogUtil.e(TAG, "info is null");
        }
        // Reached on every fallback outcome, including when no platform was shown, so the next
        // show() for this block must pass the cache check again.
        readyMap.put(ourBlockId, false);
    }

    /**
     * Same show-limit test that isReady() applies, rerun at show time.
     */
    private boolean checkBlockLimit(String blockId) {
        return getConfigProcessor().impressionLimitNew(blockId);
    }

    /**
     * Each call registers a new callback whose onFinished refreshes the third-party list before
     * preloading, so downloadVideoAd() sees the synced config; called from the constructor, after
     * every started video and on reconnect when no usable config is stored.
     */
    private void syncConfig() {
        AdConfigRequestListener adConfigRequestListener = new AdConfigRequestListener() {
            @Override
            public void onFinished(String ourBlockId) {
                LogUtil.i(TAG, "同步广告配置完成...");
                if (ValretixAdsConfig.DEV_MODE) {
                    AcceptanceTools.getInstance().open(mActivity);
                }
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("02");
                ReportHelper.getInstance().reportVideo(builder);
                getConfigProcessor().getThirdPartyList();
                downloadVideoAd();
            }
        };
        AdConfigAnalysis.getInstance().syncConfig(
                2,
                1, ClientProperties.getAppKey(), null, adList, adConfigRequestListener);
    }

    /**
     * Returns true while no global config is loaded; only a support type of 0 together with a
     * non-WiFi network blocks preloading.
     */
    private boolean checkGlobalEnv() {
        boolean result = true;
        GlobalConfig globalConfig = getConfigProcessor().getGlobalConfig();
        if (globalConfig != null && globalConfig.getSupportNetworkType() == 0
                && NetworkUtil.NetworkType.NETWORK_WIFI != NetworkUtil.getNetworkType(mContext)) {
            // 仅支持WiFi时，非WiFi网络不预加载
            LogUtil.w(TAG, "Preload does not support the cellular network");
            result = false;
        }
        return result;
    }

    /**
     * Preload chain: the gates here, then downloadAdResource() per block config, then
     * platformPreload(); priority configs that are not ready are tried first, and the normal queue
     * is used when none are pending or retry is above 3.
     */
    private void downloadVideoAd() {
        LogUtil.i(TAG, "准备下载广告素材...");
        if (!checkGlobalEnv()) {
            LogUtil.i(TAG, "Return, checkGlobalEnv is false.");
            return;
        }
        VideoConfigManager videoConfigManager = getConfigProcessor();
        if (videoConfigManager == null) {
            LogUtil.i(TAG, "Return, videoConfigManager is null.");
            return;
        }
        // Keyed by third-party name; each block config looks up its app info by that name.
        Map<String, ThirdPartyAppInfo> thirdPartyAppInfoMap = videoConfigManager.getThirdPartyAppInfo();
        if (thirdPartyAppInfoMap.isEmpty()) {
            LogUtil.i(TAG, "Return, thirdPartyAppInfoMap is empty.");
            return;
        }
        // 首先尝试优先广告队列
        List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = videoConfigManager.getNotReadyPriorit();
        // Example: three misses leave retry at 3 and pending priority configs are still preloaded;
        // the fourth miss makes it 4 and switches this call to the normal queue.
        if (prioritBlockConfigs.isEmpty() || retry > 3) {
            // 优先广告为空或重试超过3次，走普通队列
            LogUtil.i(TAG, "执行一般广告队列");
            List<ThirdPartyBlockInfo.BlockConfig> blockConfigs = videoConfigManager.getNotReadyPlatformNew();
            if (!blockConfigs.isEmpty()) {
                for (ThirdPartyBlockInfo.BlockConfig blockConfig : blockConfigs) {
                    if (blockConfig != null) {
                        String name = blockConfig.getThirdPartyName();
                        String blockId = blockConfig.getThirdBlockId();
                        LogUtil.i(TAG, "generic ad list, third-party block id =======> " + blockId);
                        downloadAdResource(thirdPartyAppInfoMap.get(name), blockId, videoConfigManager, NORMAL);
                    }
                }
            } else {
                LogUtil.i(TAG, "一般广告队列为空");
            }
        } else {
            LogUtil.i(TAG, "执行优先广告队列");
            for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                if (prioritBlockConfig != null) {
                    String name = prioritBlockConfig.getThirdPartyName();
                    String blockId = prioritBlockConfig.getThirdPartyBlockId();
                    LogUtil.i(TAG, "prior ad list, third-party block id =======> " + blockId);
                    downloadAdResource(thirdPartyAppInfoMap.get(name), blockId, videoConfigManager, PRIORIT);
                }
            }
        }
    }

    /**
     * Creates the platform on first use, then skips preloading while it is loading (status 1) or
     * already ready (status 2); any other status code goes on to preload.
     */
    private void downloadAdResource(ThirdPartyAppInfo info, String blockId, VideoConfigManager videoConfigManager, int type) {
        LogUtil.i(TAG, "准备下载广告素材, ThirdParty Ad Name: " + info.getThirdPartyName());
        Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfoMap = videoConfigManager.getThirdPartyBlockInfos();
        if (thirdPartyBlockInfoMap.isEmpty()) {
            LogUtil.i(TAG, "Return, thirdPartyBlockInfoMap is empty.");
            return;
        }
        String name = info.getThirdPartyName();
        if (TextUtils.isEmpty(name)) {
            LogUtil.i(TAG, "Return, thirdPartyName is empty.");
            return;
        }
        BaseVideoPlatform videoPlatform = VideoFactory.getInstance().getPlatform(name);
        if (videoPlatform == null) {
            videoPlatform = VideoFactory.getInstance().createAdPlatform(name);
        }
        if (videoPlatform == null) {
            LogUtil.e(TAG, "Return, [Can not find third-party video AD platform.]");
            return;
        } else {
            int code = videoPlatform.getStatusCode();
            if (code == 1) {
                LogUtil.i(TAG, "Return, [status code == STATUS_CODE_LOADING.]");
                return;
            } else if (code == 2) {
                LogUtil.i(TAG, "Return, [status code == STATUS_CODE_READY.]");
                return;
            }
        }
        // Platforms whose name ends in "_YS" get a JSON string bundling the app secret with the
        // template show time and template URL from the global config; others get the raw secret.
        // If building the JSON throws, appSecret keeps its initial value.
        String appSecret = "";
        if (name.endsWith("_YS")) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("appSecret", info.getThirdPartyAppsecret());
                jsonObject.put("time", videoConfigManager.getGlobalConfig().getTemplateShowTime());
                jsonObject.put("htmlUrl", videoConfigManager.getGlobalConfig().getTemplateUrl());
                appSecret = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            appSecret = info.getThirdPartyAppsecret();
        }
        platformPreload(name, info.getThirdPartyAppkey(), blockId, appSecret, type);
    }

    /**
     * Nothing is preloaded when no activity was stored; each preload gets its own callback object
     * capturing type, so show counting knows which queue loaded the ad.
     */
    private void platformPreload(final String name, String appkey, String blockId, String appSecret, final int type) {
        if (null != mActivity) {
            VideoFactory.getInstance().getPlatform(name).preload(mActivity, appkey, blockId, appSecret, new LenovoVideoListener() {
                @Override
                public void onLenovoStart(String ourBlockId) {
                    if (mValretixAdsLenovoListener != null) {
                        mValretixAdsLenovoListener.onLenovoStart(ourBlockId);
                    }
                }

                @Override
                public void onVideoFailed(String ourBlockId, ValretixAdsError error, String errorMessage) {
                    // The platform's own error and message are not passed on; listeners receive
                    // INTERNAL_ERROR with a fixed message.
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "video error");
                    }
                    if (mValretixAdsLenovoListener != null) {
                        mValretixAdsLenovoListener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "video error");
                    }
                }

                public void onVideoStarted(String ourBlockId, String platform) {
                    LogUtil.d(TAG, "onVideoStarted:" + ourBlockId + "" + "   " + platform);
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsPresent(ourBlockId);
                    }
                    if (mValretixAdsLenovoListener != null) {
                        mValretixAdsLenovoListener.onAdsPresent(ourBlockId);
                    }
                    // Example: a priority-loaded video from platform "X" for block "b1" increments
                    // the limits for "b1" and "videoXpriorit", while a normal-queue load
                    // increments "b1" and "videoX"; the config is then resynced, which preloads
                    // again.
                    ShowLimitHelper.updateShowLimit(ourBlockId);
                    if (type == PRIORIT) {
                        ShowLimitHelper.updateShowLimit("video" + platform + "priorit");
                    } else {
                        ShowLimitHelper.updateShowLimit("video" + platform);
                    }
                    syncConfig();
                }

                // A full play maps to COMPLETED and anything else to SKIPPED, for both listener
                // kinds.
                public void onVideoFinished(String ourBlockId, boolean isCompletePlay) {
                    LogUtil.d(TAG, "onVideoFinished:" + ourBlockId + "" + "   " + isCompletePlay);
                    if (mValretixAdsListener != null) {
                        if (isCompletePlay) {
                            mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.COMPLETED);
                        } else {
                            mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.SKIPPED);
                        }
                    }
                    if (mValretixAdsLenovoListener != null) {
                        if (isCompletePlay) {
                            mValretixAdsLenovoListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.COMPLETED);
                        } else {
                            mValretixAdsLenovoListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.SKIPPED);
                        }
                    }
                }

                public void onVideoClick(String ourBlockId) {
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsClick(ourBlockId);
                    }
                    if (mValretixAdsLenovoListener != null) {
                        mValretixAdsLenovoListener.onAdsClick(ourBlockId);
                    }
                }

                @Override
                public void onVideoReady(String ourBlockId) {
                    if (mValretixAdsListener != null) mValretixAdsListener.onAdsReady(ourBlockId);
                    if (mValretixAdsLenovoListener != null)
                        mValretixAdsLenovoListener.onAdsReady(ourBlockId);
                }

                // Only a dismissal with ERROR is sent for a play failure; no onAdsFailure follows.
                public void onPlayFailed(String ourBlockId) {
                    LogUtil.w(TAG, "onPlayFailed:" + ourBlockId);
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.ERROR);
                    }
                    if (mValretixAdsLenovoListener != null) {
                        mValretixAdsLenovoListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.ERROR);
                    }
                }
            });
        }
    }

    /**
     * Only the connectivity-change action is handled; any other non-null action is ignored, as is
     * a change to a disconnected state.
     */
    public void onMessageReceived(String action) {
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds onMessageReceived is not initialized");
            return;
        }
        if (!isInit) {
            LogUtil.e(TAG, "ValretixVideoAd onMessageReceived is not initialized");
            return;
        }
        if (action == null) {
            LogUtil.w(TAG, "onMessageReceived params error!!!");
            return;
        }
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            if (NetworkUtil.isConnected(mContext)) {
                String globalStr = getGlobalConfig();
                // A stored global config plus loaded app block info counts as usable config, so
                // the third-party list is refreshed and preloading starts at once; otherwise
                // config is fetched first and preloading follows from its callback.
                if (!TextUtils.isEmpty(globalStr) && getConfigProcessor() != null && getConfigProcessor().getAppBlockInfo() != null) {
                    LogUtil.i(TAG, "Have network, have config, downloadVideoAd");
                    getConfigProcessor().getThirdPartyList();
                    downloadVideoAd();
                } else {
                    LogUtil.i(TAG, "Have network, syncConfig");
                    syncConfig();
                }
            }
        }
    }

    /**
     * Caches the first successful lookup; if the lookup throws, the field stays null and the next
     * call tries again, so callers must handle null.
     */
    private VideoConfigManager getConfigProcessor() {
        if (mVideoConfigManager == null) {
            try {
                mVideoConfigManager = (VideoConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(1, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mVideoConfigManager;
    }

    private String getGlobalConfig() {
        // Reads the stored global config string; returns null without a context and the given
        // default when the key is absent.
        return mContext == null ? null : mContext.getSharedPreferences("ValretixAds", Context.MODE_PRIVATE).getString("video_global_config", "");
    }
}

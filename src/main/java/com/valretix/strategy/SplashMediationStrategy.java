/*
 * Mediates splash ads across third-party platforms in two calls. parseData validates a server
 * config map and caches the global config in this object, and the third-party app list and block
 * list in preferences as JSON strings. chosePlatformAndShow reads those strings back, picks one
 * block config by weighted random draw, matches it to an app entry and hands that entry to
 * preload. preload creates the platform, races its readiness against a three-second timer through
 * the shared preloadFinished and preloadTimeout flags, and shows the ad once it is ready. Every
 * outcome reaches the caller through the wrapping listener built in the constructor.
 */
package com.valretix.strategy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.SplashConfigManager;
import com.valretix.factory.SplashFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance runs at most one preload: the two flags are set but never cleared.
 */
public class SplashMediationStrategy implements SplashStrategy {

    private static final String TAG = "ValretixAds_SplashMediationStrategy";
    private Activity mActivity;
    private GlobalConfig mGlobalConfig;
    private SplashAdListener mSplashAdListener;
    private String mPlatformName;
    private String mAppKey;
    /**
     * Third-party block id of the chosen config. It is set in chosePlatformAndShow just before
     * preload, which passes it to the platform, and show passes it again.
     */
    private String mBlockId;
    /**
     * Our own block id from the constructor. The wrapping listener reports it for present, click,
     * dismiss and failure, whatever id the platform passes.
     */
    private String mOurBlockId;
    private ViewGroup mContainer;
    private SplashConfigManager mSplashConfigManager;

    /**
     * Set by whichever comes first: platform ready, platform failure or the timer. Later ready
     * events and timer firings are then ignored.
     */
    private boolean preloadFinished = false;
    /**
     * Set only by the timer. Once set, platform failures are no longer forwarded, so the caller
     * gets one timeout failure instead of two.
     */
    private boolean preloadTimeout = false;

    public SplashMediationStrategy(Activity activity, final ViewGroup container,
               String appKey, String ourBlockId, final SplashAdListener splashAdListener) {

        mActivity = activity;
        mContainer = container;
        mAppKey = appKey;
        mOurBlockId = ourBlockId;
        // Wraps the caller's listener so the null check lives in one place. onAdsReady is not
        // forwarded, and onAdsDismissed always reports COMPLETED whatever result it receives.
        mSplashAdListener = new SplashAdListener() {
            @Override
            public void onAdSkip(long userTime) {
                if (splashAdListener != null) {
                    splashAdListener.onAdSkip(userTime);
                }
            }

            @Override
            public void onAdsReady(String ourBlockId) {

            }

            @Override
            public void onAdsPresent(String ourBlockId) {
                if (splashAdListener != null) {
                    splashAdListener.onAdsPresent(mOurBlockId);
                }
            }

            @Override
            public void onAdsClick(String ourBlockId) {
                if (splashAdListener != null) {
                    splashAdListener.onAdsClick(mOurBlockId);
                }

            }

            @Override
            public void onAdsDismissed(String ourBlockId, ValretixAds.FinishState result) {
                LogUtil.d(TAG, "onAdDismissed");
                if (splashAdListener != null) {
                    splashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                }
            }

            @Override
            public void onAdsFailure(String ourBlockId, ValretixAdsError error, String message) {

                if (splashAdListener != null) {
                    splashAdListener.onAdsFailure(mOurBlockId, error, message);
                }
            }
        };

        // Both this call and getConfigProcessor pass 4 to AdConfigAnalysis, so the manager created
        // here is the one fetched later.
        SplashFactory.judgeThirdPartySplashPlatform();
        // Create the splash config manager
        AdConfigAnalysis.getInstance().createConfigManager(4, null);
    }

    /**
     * The platform object lives only inside preload and is not kept in a field, so the lifecycle
     * callbacks have nothing to forward to.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestory() {

    }

    /**
     * Checks run in a fixed order and stop at the first failure, each reporting INTERNAL_ERROR.
     * Anything already written to preferences stays there. For example, a map with a valid
     * globalConfig but an empty appBlockIdList still replaces the stored global config before
     * failing.
     */
    @Override
    public void parseData(Map<String, Object> data) {

        if (data == null || data.isEmpty()) {
            if (mSplashAdListener != null)
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "Splash config is null or empty.");
            return;
        }

        // Values are cast without type checks, so a map entry of the wrong type throws
        // ClassCastException here.
        GlobalConfig globalConfig = data.get("globalConfig") == null ? null : (GlobalConfig) data.get("globalConfig");
        List<AppBlockInfo> ourBlockList = data.get("appBlockIdList") == null ? null : (List<AppBlockInfo>) data.get("appBlockIdList");
        List<ThirdPartyAppInfo> thirdPartyInfo = data.get("thirdPartyAppInfo") == null ? null : (List<ThirdPartyAppInfo>) data.get("thirdPartyAppInfo");
        List<ThirdPartyBlockInfo> thirdBlockList = data.get("thirdBlockList") == null ? null : (List<ThirdPartyBlockInfo>) data.get("thirdBlockList");
        ServerInfo serverInfo = data.get("serverInfo") == null ? null : (ServerInfo) data.get("serverInfo");

        if (globalConfig == null) {
            LogUtil.w(TAG, "global config is null");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "global config is null");
            }
            return;
        }
        // Kept in the field as well as in preferences, because chosePlatformAndShow reads the
        // template time and URL from this field for _YS platforms.
        mGlobalConfig = globalConfig;
        mGlobalConfig.setAppkey(mAppKey);
        mGlobalConfig.setTimeStamp(System.currentTimeMillis());
        PrefUtil.putString("splash_global_config", mGlobalConfig.encode(null).toString());
        LogUtil.d(TAG, "new globalConfig-->" + mGlobalConfig.toString());

        if (ourBlockList == null || ourBlockList.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "adx config appblockinfo is empty");
            }
            return;
        }
        // Only the first entry is used, and its block id is only checked for emptiness;
        // mOurBlockId keeps the constructor value.
        AppBlockInfo ourBlockInfo = ourBlockList.get(0);

        String ourBlockId = ourBlockInfo.getOurBlockId();
        if (TextUtils.isEmpty(ourBlockId)) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "adx config appblockinfo blockId is empty");
            }
            return;
        }

        if (thirdPartyInfo == null || thirdPartyInfo.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "3rdPartyInfo is null");
            }
            LogUtil.w(TAG, "third party info is null");
            return;
        }
        JSONArray thirdPartyInfoJSONArray = new JSONArray();
        // Entries without a third-party name are skipped. If all are skipped, "[]" is stored,
        // which passes the emptiness check in chosePlatformAndShow but then fails there as "third
        // party info parse error".
        for(ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyInfo){
            String thirdPartyName = thirdPartyAppInfo.getThirdPartyName();
            if (TextUtils.isEmpty(thirdPartyName))
                continue;
            thirdPartyInfoJSONArray.put(thirdPartyAppInfo.encode(null));
        }
        PrefUtil.putString("splash_3rdParthInfo", thirdPartyInfoJSONArray.toString());

        if (thirdBlockList == null || thirdBlockList.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "thirdPartyBlockInfos is null");
            }
            LogUtil.w(TAG, "third blockList is null");
            return;
        }
        JSONArray thirdBlockListJSONArray = new JSONArray();
        // Entries are filtered by getBlockId here, while chosePlatformAndShow filters the decoded
        // copies by getBlockIdName. An entry can pass this check and still be dropped later.
        for(ThirdPartyBlockInfo thirdPartyBlockInfo : thirdBlockList){
            String blockId = thirdPartyBlockInfo.getBlockId();
            if (TextUtils.isEmpty(blockId))
                continue;
            thirdBlockListJSONArray.put(thirdPartyBlockInfo.encode(null));
        }
        PrefUtil.putString("splash_3rdBlockList", thirdBlockListJSONArray.toString());


        if (serverInfo == null) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "serverInfo is null");
            }
            LogUtil.w(TAG, "serverInfo is null");
            return;
        }
        // The last-update timestamp is written only after every check above has passed.
        PrefUtil.putString("serverInfo", serverInfo.toString());
        if (getConfigProcessor() != null) {
            getConfigProcessor().setServerInfo(serverInfo);
        }
        PrefUtil.putLong("lastUpdateTimestamp", System.currentTimeMillis());

        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("02");
        ReportHelper.getInstance().reportSplash(builder);
    }

    @Override
    public void downloadResource(AdData.AdInfo adInfo) {

    }

    @Override
    public void chosePlatformAndShow(AdData.AdInfo adInfo) {
        String thirdPartyInfoString = PrefUtil.getString("splash_3rdParthInfo");
        String thirdBlockListString = PrefUtil.getString("splash_3rdBlockList");

        if (TextUtils.isEmpty(thirdPartyInfoString)) {
            LogUtil.w(TAG, "The value of KEY_3RD_PARTY_INFO is empty.");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "The value of KEY_3RD_PARTY_INFO is empty.");
            }
            return;
        }

        if (TextUtils.isEmpty(thirdBlockListString)) {
            LogUtil.w(TAG, "The value of KEY_3RD_BLOCK_LIST is empty.");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "The value of KEY_3RD_BLOCK_LIST is empty.");
            }
            return;
        }

        // A JSONException leaves the list null, and malformed text then ends in the same "third
        // block info parse error" failure as an empty list.
        List<ThirdPartyBlockInfo> thirdBlockList = null;
        try {
            JSONArray thirdBlockListJSONArray = new JSONArray(thirdBlockListString);
            if (thirdBlockListJSONArray.length() > 0) {
                thirdBlockList = new ArrayList<>();
                for (int i = 0, length = thirdBlockListJSONArray.length(); i < length; i++) {
                    ThirdPartyBlockInfo thirdPartyBlockInfo = new ThirdPartyBlockInfo();
                    thirdPartyBlockInfo.decode(thirdBlockListJSONArray.optJSONObject(i));
                    if (TextUtils.isEmpty(thirdPartyBlockInfo.getBlockIdName()))
                        continue;
                    thirdBlockList.add(thirdPartyBlockInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (thirdBlockList == null || thirdBlockList.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "third block info parse error");
            }
            return;
        }

        // We only need the first ThirdPartyBlockInfo
        ThirdPartyBlockInfo info = thirdBlockList.get(0);
        List<ThirdPartyBlockInfo.BlockConfig> blockConfigList = info.getConfigs();

        if (blockConfigList == null || blockConfigList.isEmpty()) {
            LogUtil.w(TAG, "Splash block config is null or empty.");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "List<ThirdPartyBlockInfo.BlockConfig> is empty");
            }
            return;
        }
        // Read the cached third party app info from preferences
        List<ThirdPartyAppInfo> localAppInfo = null;
        try {
            JSONArray localAppInfoArray = new JSONArray(thirdPartyInfoString);
            if (localAppInfoArray.length() > 0) {
                localAppInfo = new ArrayList<>();
                for (int i = 0, length = localAppInfoArray.length(); i < length; i++) {
                    ThirdPartyAppInfo thirdPartyInfo = new ThirdPartyAppInfo();
                    thirdPartyInfo.decode(localAppInfoArray.optJSONObject(i));
                    if (TextUtils.isEmpty(thirdPartyInfo.getThirdPartyName()))
                        continue;
                    localAppInfo.add(thirdPartyInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (localAppInfo == null || localAppInfo.isEmpty()){
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "third party info parse error");
            }
            return;
        }

        // Cumulative weights scaled to integers. For rates 0.2, 0.3 and 0.5 the array becomes 20,
        // 50, 100 and totalRate is 100. A draw of 35 is first below 50, so the second config is
        // chosen. The rates must sum to at least 0.01, because nextInt needs a positive bound.
        int totalRate = 0;
        int blockConfigCount = blockConfigList.size();
        ThirdPartyBlockInfo.BlockConfig blockConfig = null;
        // With one config its rate is ignored. With none, blockConfig stays null, but the
        // empty-list check above already returned.
        if (blockConfigCount == 1) {
            blockConfig = blockConfigList.get(0);
        } else if (blockConfigCount > 1) {
            double weightCount = 0;
            int[] weightArrays = new int[blockConfigCount];
            for (int i = 0; i < blockConfigCount; i++) {
                weightCount += blockConfigList.get(i).getRate();
                // Truncation to int can shrink a band. A rate of 0.004 adds nothing after scaling,
                // so that config is never drawn.
                weightArrays[i] = (int) (weightCount * 100);
                totalRate = weightArrays[i];
            }

            Random random = new Random();
            int value = random.nextInt(totalRate);

            for (int i = 0; i < weightArrays.length; i++) {
                if (value < weightArrays[i]) {
                    blockConfig = blockConfigList.get(i);
                    break;
                }
            }
        }

        ThirdPartyAppInfo thirdPartyAppInfo = null;
        if (blockConfig != null) {
            String name = blockConfig.getThirdPartyName();
            if (!TextUtils.isEmpty(name)) {
                // The loop does not break. Every entry whose name matches has its secret
                // rewritten, and the last match is the one used.
                for (ThirdPartyAppInfo appInfo : localAppInfo) {
                    if (blockConfig.getThirdPartyName().equals(appInfo.getThirdPartyName())) {
                        thirdPartyAppInfo = appInfo;
                        String appSecret = "";
                        // For names ending in _YS, the secret becomes a JSON object combining the
                        // original secret with the template show time and URL from the global
                        // config. Other platforms keep their secret unchanged.
                        if (thirdPartyAppInfo.getThirdPartyName().endsWith("_YS")) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("appSecret", thirdPartyAppInfo.getThirdPartyAppsecret());
                                jsonObject.put("time", mGlobalConfig.getTemplateShowTime());
                                jsonObject.put("htmlUrl", mGlobalConfig.getTemplateUrl());
                                appSecret = jsonObject.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            appSecret = appInfo.getThirdPartyAppsecret();
                        }
                        // This changes only the decoded copy; the cached preference string keeps
                        // the original secret.
                        thirdPartyAppInfo.setThirdPartyAppsecret(appSecret);
                    }
                }
            }
        } else {

            LogUtil.w(TAG, "Block config is null.");
        }

        // A non-null match implies blockConfig was non-null, so the dereference here is reached
        // only with a chosen config.
        if (thirdPartyAppInfo != null) {
            mBlockId = blockConfig.getThirdBlockId();
            preload(thirdPartyAppInfo);
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "server data is error");
            }
        }
    }

    /**
     * Null until preload runs. It is set even when the factory then fails to create the platform.
     */
    public String getPlatformName() {
        return mPlatformName;
    }

    /**
     * The timer and the platform callbacks share the two flags to pick a single outcome. If ready
     * comes first, show runs and the timer later does nothing. If the timer fires first, the
     * caller gets "preload time out", and a later ready is ignored. A platform failure before
     * either marks the load finished, so the timer stays silent.
     */
    private void preload(ThirdPartyAppInfo splashInfo) {
        mPlatformName = splashInfo.getThirdPartyName();
        LogUtil.i(TAG, "SplashAd chosePlatformName -->" + mPlatformName);
        final BaseSplashPlatform baseSplashPlatform = SplashFactory.createPlatform(splashInfo.getThirdPartyName());

        if (baseSplashPlatform == null) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "Third party splash platform create failed!!!");
            }
        } else {
            // 自定义启动图超时方案
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!preloadFinished) {
                        preloadFinished = true;
                        preloadTimeout = true;
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "preload time out");
                        }
                    }
                }
            }, TimeUnit.SECONDS.toMillis(3L));

            // The secret passed here is the rewritten one from chosePlatformAndShow, which is the
            // JSON form for _YS platforms.
            baseSplashPlatform.preload(mActivity, splashInfo.getThirdPartyAppkey(), splashInfo.getThirdPartyAppsecret(), mBlockId, mOurBlockId, new SplashAdListener() {
                @Override
                public void onAdSkip(long userTime) {
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdSkip(userTime);
                    }
                }

                @Override
                public void onAdsReady(String ourBlockId) {
                    // Only the first ready event counts. show is called directly from this
                    // callback, and its result is reported through mSplashAdListener.
                    if (!preloadFinished) {
                      preloadFinished = true;
                      if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsReady(ourBlockId);
                        }
                      show(baseSplashPlatform);
                    }

                }

                @Override
                public void onAdsPresent(String ourBlockId) {
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsPresent(ourBlockId);
                    }
                }

                @Override
                public void onAdsClick(String ourBlockId) {
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsClick(ourBlockId);
                    }
                }

                @Override
                public void onAdsDismissed(String ourBlockId, ValretixAds.FinishState result) {
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsDismissed(ourBlockId, result);
                    }
                }

                @Override
                public void onAdsFailure(String ourBlockId, ValretixAdsError error, String message) {

                    // The timeout has already reported this load's failure; a later one is dropped.
                    if (preloadTimeout) {
                        return;
                    }
                    // A failure after ready is still forwarded here, because only preloadTimeout
                    // blocks it.
                    if (!preloadFinished) {
                        preloadFinished = true;
                    }
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsFailure(ourBlockId, error, message);
                    }
                }
            });
        }
    }

    /**
     * A status other than 2 produces a "not ready" failure. That path does not check
     * preloadTimeout, although it is reached only after a ready event that beat the timer.
     */
    private void show(BaseSplashPlatform baseSplashPlatform) {
        // Status code 2 means the platform is ready to show
        if (baseSplashPlatform.getStatusCode(mOurBlockId) == 2) {
            baseSplashPlatform.show(mContainer, mBlockId, mOurBlockId);
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "not ready");
            }
        }
    }

    @Override
    public void load() {

    }

    private SplashConfigManager getConfigProcessor() {
        // Fetched lazily and cached. The cast assumes that the processor registered with the same
        // argument as in the constructor is a SplashConfigManager.
        if (mSplashConfigManager == null) {
            mSplashConfigManager = (SplashConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(
                    4, null);
        }
        return mSplashConfigManager;
    }
}

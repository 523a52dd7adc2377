/*
 * Wraps interstitial ads for one or more screens. The first instance built after ValretixAds is
 * initialized registers itself in ClientProperties.sdkMap under "interstitial", reports an init
 * event and starts a config sync. Later instances copy that instance's context, ads list, init
 * flag and config manager. When the sync finishes, downloadAd preloads ads through platform
 * objects from InterstitialFactory. isReady runs the block checks and stores its result in
 * readyMap, which show reads before picking a priority or normal platform. Platform callbacks
 * count impressions and resync on close, which refills the cache. onMessageReceived repeats the
 * sync or download when connectivity returns.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.InterstitialConfigManager;
import com.valretix.factory.InterstitialFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.interstitial.BasePlatform;
import com.valretix.properties.ClientProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public methods return early unless both ValretixAds and this instance are initialized. An
 * instance built before the SDK is ready keeps isInit false, so every later call only logs.
 */
public class ValretixInterstitialAd {

    private static final String TAG = "ValretixAds_ValretixInterstitialAd";
    /**
     * PRIORIT and NORMAL are passed as the type to platformPreload, where they choose which
     * per-platform show-limit key an impression updates.
     */
    private static final int PRIORIT = 1;
    private static final int NORMAL = 2;
    /**
     * Held from the constructor and used as the host activity for every preload and for the
     * acceptance tools window, including preloads started after a later sync.
     */
    private Activity mActivity;
    /**
     * Filled lazily by getConfigProcessor; it stays null while that lookup fails, so each caller
     * checks for null.
     */
    private InterstitialConfigManager mInterstitialConfigManager;
    /**
     * Set from InterstitialFactory.judgeThirdPartyPlatform before syncConfig, which sends it with
     * every sync request.
     */
    private String adsList = "";
    private Context mAppContext;
    private boolean isInit;
    /**
     * Counts consecutive cache misses seen by isReady and is reset to 0 on a hit. While it is at
     * most 3, downloadAd keeps loading the priority list. Example: misses one to three leave retry
     * at 3 and priority loading continues; the fourth miss makes it 4, so that isReady call loads
     * the normal list instead.
     */
    private int retry = 0;
    /**
     * Holds the last isReady result per our block id. show trusts a stored true and skips the
     * readiness check. It is reset to false after every show.
     */
    private HashMap<String, Boolean> readyMap = new HashMap<String, Boolean>();

    /**
     * Throws on a null activity before any other check, so even an uninitialized SDK cannot get an
     * instance without an activity.
     */
    public ValretixInterstitialAd(Activity activity) {
        LogUtil.i(TAG, "---------------ValretixInterstitialAd init---------------");
        if (activity == null) {
            throw new IllegalArgumentException("Activity is expired!");
        }
        mActivity = activity;

        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds SDK is not initialized");
            return;
        }
        // The config manager, context, ads list and isInit are copied from the registered
        // instance. readyMap and retry are not copied, so each instance tracks readiness and misses
        // on its own.
        if (ClientProperties.sdkMap.containsKey("interstitial")) {
            // Reuse the state of the instance that was registered first
            ValretixInterstitialAd interstitialAd = (ValretixInterstitialAd) ClientProperties.sdkMap.get(
                    "interstitial");
            // A null registered entry copies nothing, but the method still returns without
            // registering, so this instance keeps isInit false.
            if (interstitialAd != null) {
                mAppContext = interstitialAd.mAppContext;
                adsList = interstitialAd.adsList;
                isInit = interstitialAd.isInit;
                mInterstitialConfigManager = interstitialAd.mInterstitialConfigManager;
            }
            LogUtil.w(TAG, "Insert AD module already be initialized.");
            return;
        }
        // Registering before syncing makes every later instance take the copy branch above instead
        // of starting its own sync.
        ClientProperties.sdkMap.put("interstitial", this);
        if (ValretixAdsConfig.DEV_MODE) {
            LogUtil.i(TAG, "\u9a8c\u5305\u6a21\u5f0f\u5f00\u542f");
            Date date = new Date(System.currentTimeMillis());
            String realTime = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(realTime + " ValretixInterstitialAd \u521d\u59cb\u5316\n\n");
        }
        // adsList must be set before syncConfig, because the sync request carries it.
        mAppContext = ClientProperties.getApplicationContext();
        adsList = InterstitialFactory.judgeThirdPartyPlatform();
        initModule();
        syncConfig();
    }

    /**
     * The flag limits the "15" report to the first call, and the public methods read it as the
     * readiness gate.
     */
    private void initModule() {
        if (!isInit) {
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("15");
            ReportHelper.getInstance().reportInterstitial(builder);
            isInit = true;
        }
    }

    /**
     * Called from the constructor, from each ad close and from a connectivity change when no
     * config is stored. Each finished sync reports "02" and runs downloadAd, so every sync also
     * refills the cache.
     */
    private void syncConfig() {
        LogUtil.i(TAG, "Start synchronizing the insert AD configuration.");
        AdConfigRequestListener adConfigRequestListener = new AdConfigRequestListener() {
            @Override
            public void onFinished(String ourBlockId) {
                LogUtil.i(TAG, "Insert AD configuration synchronized successfully.");
                if (ValretixAdsConfig.DEV_MODE) {
                    AcceptanceTools.getInstance().open(mActivity);
                }
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("02");
                ReportHelper.getInstance().reportInterstitial(builder);
                downloadAd();
            }
        };
        AdConfigAnalysis.getInstance()
                        .syncConfig(2, 2, ClientProperties.getAppKey(),
                                null, adsList, adConfigRequestListener);
    }
    /**
     * Applies the block rate rule; show uses the other overload with rateLimit false.
     */
    public boolean isReady(String ourBlockId) {
        return this.isReady(ourBlockId, true);
    }

    /**
     * Checks run in a fixed order and the first failure returns false. Only the last branch
     * queries the cache, stores into readyMap and starts downloadAd. An empty block id reports
     * "1701", a lost network reports "1703", and the rate and impression limits only log.
     */
    public boolean isReady(String ourBlockId, boolean rateLimit) {
        LogUtil.i(TAG, "---------------isReady getCacheReady---------------");
        boolean isReady = false;
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds is not initialized");
            return isReady;
        }
        if (!isInit) {
            LogUtil.e(TAG, "ValretixInterstitialAd is not initialized");
            return isReady;
        }
        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String realTime = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(realTime + " ValretixInterstitialAd isReady: " + ourBlockId + "\n\n");
        }

        // Any of the four config parts still missing, for example before the first sync finishes,
        // gives false with no report and no readyMap entry.
        if (getConfigProcessor() != null
            && getConfigProcessor().getAppBlockInfo() != null
            && getConfigProcessor().getThirdPartyAppInfo() != null
            && getConfigProcessor().getThirdPartyBlockInfos() != null ) {

            if (TextUtils.isEmpty(ourBlockId)) {
                LogUtil.e(TAG, "getCacheReady param error");
                ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType(
                        "1701");
                ReportHelper.getInstance().reportInterstitial(builder);
            } else if (mAppContext == null) {
                // Not ready without an application context
            } else if (!ContextUtil.isNetworkConnected(mAppContext)) {
                LogUtil.w(TAG, "getCacheReady network connection failed");
                ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType(
                        "1703");
                ReportHelper.getInstance().reportInterstitial(builder);
            } else if (rateLimit && (!getConfigProcessor().judgeBlockIsAllow(ourBlockId))) {
                LogUtil.w(TAG, "judge block rate not pass");
            } else if (!getConfigProcessor().impressionLimit(ourBlockId)) {
                LogUtil.w(TAG, "judge block show limit not pass");
            } else {
                // downloadAd runs after both outcomes, so a miss starts loading this block and a
                // hit still refills other not-ready blocks.
                isReady = getConfigProcessor().getCacheReady(ourBlockId);
                if (!isReady) {
                    LogUtil.w(TAG, ourBlockId + " not cache ready");
                    retry++;
                } else {
                    ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType(
                            "1700");
                    ReportHelper.getInstance().reportInterstitial(builder);
                    retry = 0;
                }
                downloadAd();
                // A stored true lets the next show skip this method; a stored false makes show run
                // it again.
                readyMap.put(ourBlockId, isReady);
            }
        }
        return isReady;
    }

    /**
     * Display needs a stored or fresh ready result, network, a passing impression limit and a
     * platform chosen by the config manager. readyMap for the block is set back to false on every
     * path that reaches a platform choice.
     */
    public void show(final Activity activity, final String ourBlockId) {
        LogUtil.i(TAG, "---------------ValretixInterstitialAd show---------------");
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds is not initialized");
            return;
        }
        if (!isInit) {
            LogUtil.e(TAG, "ValretixInterstitialAd is not initialized");
            return;
        }
        // With no entry or a false entry, readiness is checked again without the rate rule, and
        // nothing is shown if that fails.
        if (!readyMap.containsKey(ourBlockId) || readyMap.get(ourBlockId) == false) {
            LogUtil.e(TAG, "We strongly recommend calling the getCacheReady method before the show method!");
            if (isReady(ourBlockId, false) == false) {
                return;
            }
        }
        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String realTime = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(realTime + " ValretixInterstitialAd show: " + ourBlockId + "\n\n");
        }
        // A null activity or an empty block id only logs, and readyMap is left unchanged.
        if (activity != null && !TextUtils.isEmpty(ourBlockId)) {
            if (!ContextUtil.isNetworkConnected(activity.getApplicationContext())) {
                LogUtil.w(TAG, "show network connection failed");
            } else if (!checkBlockLimit(ourBlockId)) {
                LogUtil.w(TAG, "over than show limit");
            } else {
                Map<String, ThirdPartyBlockInfo> thirdBlockInfoMap = getConfigProcessor().getThirdPartyBlockInfos();
                ThirdPartyBlockInfo thirdInfo = thirdBlockInfoMap.get(ourBlockId);
                // A chosen priority platform takes precedence over the normal ones
                if (thirdInfo != null) {
                    // When the config manager picks a priority config, the method returns after
                    // it, whether or not a platform object exists for it, and normal platforms are
                    // not tried.
                    ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockInfo = getConfigProcessor().chosePrioritBlockConfig(ourBlockId,
                            thirdInfo.getPrioritConfig());
                    if (prioritBlockInfo != null) {
                        BasePlatform baseBlock = InterstitialFactory.getPlatform(ourBlockId, prioritBlockInfo.getThirdPartyName());
                        if (baseBlock != null) {
                            baseBlock.show(activity, prioritBlockInfo.getThirdPartyBlockId(), ourBlockId);
                        }
                        // Cleared as at the end of the method, so the next show runs isReady again.
                        readyMap.put(ourBlockId, false);
                        return;
                    }
                }
                // The chosen app info names the platform; the loop then calls show for each of the
                // block's configs whose third-party name equals it, and keeps looping after a
                // match.
                final ThirdPartyAppInfo info = getConfigProcessor().choseLuckyPlatform(ourBlockId);
                if (info != null) {
                    Map<String, ThirdPartyBlockInfo> blockInfoMap = getConfigProcessor().getThirdPartyBlockInfos();
                    ThirdPartyBlockInfo blockInfo = blockInfoMap.get(ourBlockId);
                    if (blockInfo != null) {
                        if (blockInfo.getConfigs() != null && !blockInfo.getConfigs().isEmpty()) {
                            final List<ThirdPartyBlockInfo.BlockConfig> configs = blockInfo.getConfigs();
                            for (ThirdPartyBlockInfo.BlockConfig config : configs) {
                                // A config with an empty name on either side is logged and skipped
                                // rather than compared.
                                if (!TextUtils.isEmpty(info.getThirdPartyName())
                                    && !TextUtils.isEmpty(config.getThirdPartyName())) {
                                    if (info.getThirdPartyName().equals(config.getThirdPartyName())) {
                                        String thirdPartyBlockId = config.getThirdBlockId();
                                        BasePlatform basePlatform = InterstitialFactory
                                                .getPlatform(ourBlockId, config.getThirdPartyName());
                                        if (basePlatform != null) {
                                            basePlatform.show(activity, thirdPartyBlockId, ourBlockId);
                                        }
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
                // Reset on every path below the limit check, including when no platform was
                // chosen.
                readyMap.put(ourBlockId, false);
            }
        } else {
            LogUtil.e(TAG, "show param error");
        }
    }

    /**
     * Passes when no global config is loaded. A supported network type of 0 requires
     * getSimpleNetwork to report "wifi"; other values pass. Example: type 0 on a cellular link
     * returns false, and downloadAd stops.
     */
    private boolean checkGlobalEnv() {
        boolean isCheckPass = true;
        GlobalConfig globalConfigBean = getConfigProcessor().getGlobalConfig();
        if (globalConfigBean != null) {
            // Network type 0 allows preloading over wifi only
            if (globalConfigBean.getSupportNetworkType() == 0
                && !ContextUtil.getSimpleNetwork(mAppContext).equals("wifi")) {
                LogUtil.w(TAG, "Preload does not support the cellular network");
                isCheckPass = false;
            }
        }
        return isCheckPass;
    }

    /**
     * Loads one of two lists per call. Not-ready priority entries are preferred while retry is at
     * most 3. Otherwise the not-ready normal entries are loaded, so normal blocks wait while
     * priority entries are pending and retries remain.
     */
    private void downloadAd() {
        InterstitialConfigManager interstitialConfigManager = getConfigProcessor();
        if (interstitialConfigManager == null) {
            LogUtil.w(TAG, "Insert AD download failed. [The interstitialConfigManager is null]");
            return;
        } else if (!checkGlobalEnv()) {
            LogUtil.w(TAG, "Insert AD download failed. [The checkGlobalEnv return false]");
            return;
        }
        Map<String, ThirdPartyAppInfo> thirdPartyAppInfos = interstitialConfigManager.getThirdPartyAppInfo();
        if (thirdPartyAppInfos == null || thirdPartyAppInfos.isEmpty()) {
            LogUtil.w(TAG, "Insert AD download failed. [The thirdPartyAppInfos is null or empty]");
            return;
        }
        List<PrioritPlatformBean> prioritBeanList = interstitialConfigManager.getNotReadyPriorit();
        if (!prioritBeanList.isEmpty() && retry <= 3) {
            LogUtil.i(TAG, "Insert AD will download. Choose prior platforms and the number of retries did not exceed the limit.");
            for (PrioritPlatformBean prioritPlatformBean : prioritBeanList) {
                for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritPlatformBean.getList()) {
                    if (prioritBlockConfig != null) {
                        String name = prioritBlockConfig.getThirdPartyName();
                        String blockId = prioritBlockConfig.getThirdPartyBlockId();
                        // A name missing from the app info map yields null, which
                        // downloadAdResource rejects and logs.
                        downloadAdResource(thirdPartyAppInfos.get(name), blockId, prioritPlatformBean.getOurBlockId(), PRIORIT);
                    }
                }
            }
        } else {
            List<NormalPlatformBean> normalBeanList = interstitialConfigManager.getNotReadyNormal();
            if (!normalBeanList.isEmpty()) {
                for (NormalPlatformBean normalPlatformBean : normalBeanList) {
                    for (ThirdPartyBlockInfo.BlockConfig blockConfig : normalPlatformBean.getList()) {
                        if (blockConfig != null) {
                            String name = blockConfig.getThirdPartyName();
                            String blockId = blockConfig.getThirdBlockId();
                            downloadAdResource(thirdPartyAppInfos.get(name), blockId, normalPlatformBean.getOurBlockId(), NORMAL);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reuses the platform object for this block and platform name, creating one if absent. Status
     * 1 and 2 skip the preload, as the log messages show for loading and ready. Any other code
     * starts a preload.
     */
    private void downloadAdResource(ThirdPartyAppInfo info, String blockId, String ourBlockId, int type) {
        if (getConfigProcessor() == null || getConfigProcessor().getThirdPartyAppInfo() == null || info == null) {
            LogUtil.w(TAG, "Insert AD download failed. [ConfigProcessor is null or ThirdPartyAppInfo is null]");
            return;
        }
        LogUtil.i(TAG, "Start downloading Insert AD resources. [blockId=" + blockId + ", ourBlockId=" + ourBlockId + "]");
        String name = info.getThirdPartyName();
        LogUtil.i(TAG, "Start downloading Insert AD resources. [The name of the third-party platform is " + name + "]");
        BasePlatform basePlatform = InterstitialFactory.getPlatform(ourBlockId, name);
        if (basePlatform == null) {
            basePlatform = InterstitialFactory.createPlatform(ourBlockId, name);
        }
        if (basePlatform == null) {
            LogUtil.w(TAG, "Can not find the third-party platform impl.[basePlatform is null]");
            return;
        }
        int code = basePlatform.getStatusCode(ourBlockId);
        if (code == 1) {
            LogUtil.w(TAG, "AD resources are being downloaded.[code == ValretixAdsConfig.STATUS_CODE_LOADING]");
        } else if (code == 2) {
            LogUtil.w(TAG, "The resources have been downloaded.[code == ValretixAdsConfig.STATUS_CODE_READY]");
        } else {
            // The secret sent to the platform depends on its name suffix; other platforms get the
            // plain app secret.
            String appSecret = "";
            // "_YS" platforms get the secret packed with the template settings as JSON
            if (name.endsWith("_YS")) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appSecret", info.getThirdPartyAppsecret());
                    // Without a global config the template settings are left out.
                    GlobalConfig globalConfig = getConfigProcessor().getGlobalConfig();
                    if (globalConfig != null) {
                        jsonObject.put("time", globalConfig.getTemplateShowTime());
                        jsonObject.put("htmlUrl", globalConfig.getTemplateUrl());
                    }
                    appSecret = jsonObject.toString();
                } catch (JSONException e) {
                    // On a JSON error the stack trace is printed and the preload still runs with
                    // the initial appSecret value.
                    e.printStackTrace();
                }
            } else {
                appSecret = info.getThirdPartyAppsecret();
            }
            platformPreload(basePlatform, info.getThirdPartyAppkey(), blockId, ourBlockId, appSecret, type);
        }
    }

    /**
     * Each preload gets its own listener that captures type. Callbacks for this block are the only
     * place impressions are counted and resyncs start after a close.
     */
    private void platformPreload(BasePlatform basePlatform, String appkey, String blockId, String ourBlockId, String appSecret,
                                 final int type) {
        LogUtil.i(TAG, "Start downloading Insert AD resources.[Invoke third-party preload!!!!] ");
        basePlatform.preload(mActivity, appkey, blockId, appSecret, ourBlockId, new InterstitialAdEventListener() {
            @Override
            public void onAdFailed(String ourBlockId, ValretixAdsError error, String platformFlag) {
                LogUtil.d(TAG, "onAdFailed:" + ourBlockId + "   " + error + "   " + platformFlag);
            }
            @Override
            public void onAdShow(String ourBlockId, String platformFlag) {
                LogUtil.d(TAG, "onAdShow:" + ourBlockId);
                // An impression updates the block counter plus a per-platform counter. Example:
                // platformFlag "X" with type PRIORIT updates "interstitialXpriorit", and with
                // NORMAL updates "interstitialX".
                ShowLimitHelper.updateShowLimit(ourBlockId);
                if (type == PRIORIT) {
                    ShowLimitHelper.updateShowLimit("interstitial" + platformFlag + "priorit");
                } else {
                    ShowLimitHelper.updateShowLimit("interstitial" + platformFlag);
                }
            }
            @Override
            public void onAdClick(String ourBlockId) {
                LogUtil.d(TAG, "onAdClick:" + ourBlockId);
            }
            @Override
            public void onAdClose(String ourBlockId) {
                LogUtil.d(TAG, "onAdClose:" + ourBlockId);
                // Closing sets the shared adviewStatus flag and resyncs; the sync's onFinished
                // runs downloadAd, which refills the closed block.
                ValretixAdsConfig.adviewStatus = true;
                syncConfig();
            }
            @Override
            public void onCacheReady(String ourBlockId) {
                LogUtil.d(TAG, "onCacheReady:" + ourBlockId);
            }
        });
    }
    /**
     * Same rule as the impression check in isReady; show repeats it because the cached ready
     * result may be stale.
     */
    private boolean checkBlockLimit(String blockId) {
        return getConfigProcessor().impressionLimit(blockId);
    }

    /**
     * Only ConnectivityManager.CONNECTIVITY_ACTION is handled, and only when the network is now
     * connected. With no stored global config or no loaded block info, it resyncs; otherwise it
     * only reloads ads.
     */
    public void onMessageReceived(String action) {
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds onMessageReceived is not initialized");
            return;
        }
        if (!isInit) {
            LogUtil.e(TAG, "ValretixInterstitialAd onMessageReceived is not initialized");
            return;
        }
        if (null == action) {
            LogUtil.w(TAG, "onMessageReceived params error!!!");
            return;
        }
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (ContextUtil.isNetworkConnected(mAppContext)) {
                if (TextUtils.isEmpty(getGlobalConfig()) || getConfigProcessor() == null
                    || getConfigProcessor().getAppBlockInfo() == null) {
                    LogUtil.i(TAG, "Have network, syncConfig");
                    syncConfig();
                } else {
                    LogUtil.i(TAG, "Have network, have config, downloadAd");
                    downloadAd();
                }
            }
        }
    }

    /**
     * On any exception, including a cast failure, the trace is printed and null returned. The
     * field stays null, so the next call tries again.
     */
    private InterstitialConfigManager getConfigProcessor() {
        if (mInterstitialConfigManager == null) {
            try {
                mInterstitialConfigManager = (InterstitialConfigManager) AdConfigAnalysis.getInstance()
                                                                                         .getConfigProcessor(
                                                                                                 2,
                                                                                                 null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mInterstitialConfigManager;
    }

    /**
     * Reads the stored global config from the "ValretixAds" preferences. It returns null without a
     * context and "" when the key is absent; callers treat both as no config through
     * TextUtils.isEmpty.
     */
    private String getGlobalConfig() {
        if (mAppContext == null) {
            return null;
        }
        SharedPreferences sharedPreferences = mAppContext
                .getSharedPreferences("ValretixAds", Context.MODE_PRIVATE);
        return sharedPreferences.getString("interstitial_global_config", "");
    }
}

/*
 * Holds the native-ad configuration parsed from the server and decides, per block id, whether an
 * ad may be loaded or shown and which third-party platform should serve it. The setters fill maps
 * keyed by block id or platform name, and the maps and server info keep only what the first
 * non-empty call supplied. setThirdPartyBlockInfos also syncs show-limit counters under keys built
 * as "native" + name and "native" + name + "priorit". The selection methods later read those same
 * counters. For each configured platform, the selection methods ask NativeFactory for its
 * instance, treat status code 2 as ready, and filter by those counters. chosePrioritBlockConfig
 * and choseLuckyPlatform leave a JSON map of platform name to "true"/"false" in platformMap, which
 * getReadyPlatforms returns, and refusals are reported through ReportHelper with event type codes.
 */
package com.valretix.config;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ShowLimit;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.factory.NativeFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.platform.nativead.BaseNativePlatform;
import com.valretix.properties.ClientProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存放竞联交换广告配置的类
 */
public class NativeConfigManager extends ConfigProcessor {

    private static final String TAG = "ValretixAds_NativeConfigManager";

    /**
     * Replaced on every non-null setAdData call, unlike the maps below, which are filled once.
     */
    private AdData mAdData;
    /**
     * In-memory copy taken from the first non-null setGlobalConfig call; later configs are only
     * written to preferences.
     */
    private GlobalConfig mGlobalConfig;
    /**
     * Our block id to its block info, used for the show-limit and load-rate checks.
     */
    private Map<String, AppBlockInfo> mAppBlockInfoMap;
    /**
     * Platform name to app info; choseLuckyPlatform resolves its chosen config to an entry here.
     */
    private Map<String, ThirdPartyAppInfo> mThirdPartyAppInfoMap;
    /**
     * Block id to the priority and weighted platform configs that every selection method iterates.
     */
    private Map<String, ThirdPartyBlockInfo> mThirdPartyBlockInfoMap;
    private ServerInfo mServerInfo;
    /**
     * Appended to the preference key of the global config, so it has to be set before
     * setGlobalConfig for the key to carry the block id.
     */
    private String mOurBlockId = "";
    /**
     * JSON text of platform name to "true"/"false", overwritten by chosePrioritBlockConfig and by
     * a successful choseLuckyPlatform; it stays "" until then.
     */
    private String platformMap = "";//本次策略中就绪的平台

    @Override
    public void setAdData(AdData adData) {
        // A null argument keeps the previous ad data.
        if (adData != null) {
            mAdData = adData;
        }
    }

    @Override
    public AdData getAdData() {
        return mAdData;
    }

    @Override
    public void setGlobalConfig(GlobalConfig globalConfig) {
        if (globalConfig != null) {
            // The app key from ClientProperties overrides whatever the server sent before the
            // config is persisted.
            globalConfig.setAppkey(ClientProperties.getAppKey());
            //校正网络类型
            int networkType = globalConfig.getSupportNetworkType();
            // Any value outside 0..1 is forced to 1, so for example 5 or -1 both become 1.
            if (!(networkType >= 0 && networkType <= 1)) {
                globalConfig.setSupportNetworkType(1);
            }

            //最短广告缓存周期检查 半小时
            long lifeCycle = globalConfig.getLifeCycle();
            // Anything under 1,800,000 ms is raised to that value, so a server value of 600,000 ms
            // becomes 1,800,000 ms.
            if (lifeCycle < 30 * 60 * 1000) {
                //校正为半小时
                globalConfig.setLifeCycle(30 * 60 * 1000);
            }
            //给配置对象当前时间打上时间戳，用于判断缓存周期
            globalConfig.setTimeStamp(System.currentTimeMillis());
            //将新的globalConfig存入sp，覆盖本地，更新上次广告存活周期
            PrefUtil.putString("native_global_config" + mOurBlockId, globalConfig.encode(null).toString());
            // The corrected config is written to preferences on every call, but the in-memory copy
            // below is replaced only while none is held yet.
            LogUtil.d(TAG, "new globalConfig-->" + globalConfig.toString());
            if (mGlobalConfig == null) {
                mGlobalConfig = globalConfig;
            }
        }
    }

    @Override
    public GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    @Override
    public void setAppBlockInfos(List<AppBlockInfo> appBlockInfos) {
        // The map is built once; a later non-empty list is ignored while the map exists, and an
        // empty list leaves the map null.
        if (!appBlockInfos.isEmpty() && mAppBlockInfoMap == null) {
            mAppBlockInfoMap = new HashMap<>();
            for (AppBlockInfo appBlockInfo : appBlockInfos) {
                // Entries without a block id are dropped; with duplicate ids, the later entry
                // overwrites the earlier one.
                if (!TextUtils.isEmpty(appBlockInfo.getOurBlockId()))
                    mAppBlockInfoMap.put(appBlockInfo.getOurBlockId(), appBlockInfo);
            }
            LogUtil.d(TAG, "AppBlockInfoMap-->" + mAppBlockInfoMap.toString());
        }
    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        return mAppBlockInfoMap;
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfos) {
        // Same once-only rule as setAppBlockInfos, keyed by platform name instead of block id.
        if (!thirdPartyAppInfos.isEmpty() && mThirdPartyAppInfoMap == null) {
            mThirdPartyAppInfoMap = new HashMap<>();
            for (ThirdPartyAppInfo appBlockInfo : thirdPartyAppInfos) {
                if (!TextUtils.isEmpty(appBlockInfo.getThirdPartyName()))
                    mThirdPartyAppInfoMap.put(appBlockInfo.getThirdPartyName(), appBlockInfo);
            }
            LogUtil.d(TAG, "ThirdInfoMap-->" + mThirdPartyAppInfoMap.toString());
        }
    }

    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return mThirdPartyAppInfoMap;
    }

    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> thirdPartyBlockInfos) {
        // Built only on the first non-empty list; besides filling the map, each entry's show-limit
        // counters are synced.
        if (!thirdPartyBlockInfos.isEmpty() && mThirdPartyBlockInfoMap == null) {
            mThirdPartyBlockInfoMap = new HashMap<>();
            for (ThirdPartyBlockInfo thirdPartyBlockInfo : thirdPartyBlockInfos) {
                if (!TextUtils.isEmpty(thirdPartyBlockInfo.getBlockId())) {
                    mThirdPartyBlockInfoMap.put(thirdPartyBlockInfo.getBlockId(), thirdPartyBlockInfo);
                }
                // The sync runs for every entry, even one whose empty block id kept it out of the
                // map.
                ShowLimitHelper.syncShowLimit(thirdPartyBlockInfo.getBlockId());
                List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = thirdPartyBlockInfo.getPrioritConfig();
                if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                        // Priority counters use the key "native" + name + "priorit", the same key
                        // chosePrioritBlockConfig and getCacheReady read, so counts are per
                        // platform name and shared across blocks.
                        if (prioritBlockConfig != null)
                            ShowLimitHelper.syncShowLimit("native" + prioritBlockConfig.getThirdPartyName() + "priorit");
                    }
                }

                List<ThirdPartyBlockInfo.BlockConfig> blockConfigs = thirdPartyBlockInfo.getConfigs();
                if (blockConfigs != null && !blockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig blockConfig : blockConfigs) {
                        // Weighted configs use "native" + name, the key read by choseLuckyPlatform
                        // and getCacheReady.
                        if (blockConfig != null)
                            ShowLimitHelper.syncShowLimit("native" + blockConfig.getThirdPartyName());
                    }
                }
            }
            LogUtil.d(TAG, "third blockInfoMap-->" + mThirdPartyBlockInfoMap.toString());
        }
    }

    @Override
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return mThirdPartyBlockInfoMap;
    }

    @Override
    public void setServerInfo(ServerInfo serverInfo) {
        // Keeps the first non-null server info; later values are ignored.
        if (serverInfo != null && mServerInfo == null) {
            mServerInfo = serverInfo;
        }
    }

    @Override
    public ServerInfo getServerInfo() {
        return mServerInfo;
    }

    /**
     * Returns, per block, the priority configs whose platform needs loading; blocks with nothing
     * to load are left out, and an unset map gives an empty list.
     */
    public List<PrioritPlatformBean> getNotReadyPriorit() {
        List<PrioritPlatformBean> platformList = new ArrayList<>();
        if (mThirdPartyBlockInfoMap != null && !mThirdPartyBlockInfoMap.isEmpty()) {
            for (String blockId : mThirdPartyBlockInfoMap.keySet()) {
                ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(blockId);
                List<ThirdPartyBlockInfo.PrioritBlockConfig> list = new ArrayList<>();
                List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = thirdPartyBlockInfo.getPrioritConfig();
                if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                        if (!TextUtils.isEmpty(prioritBlockConfig.getThirdPartyName())) {
                            String thirdPartyName = prioritBlockConfig.getThirdPartyName();
                            // A platform already held by the factory is listed only when its
                            // status code is not 2.
                            BaseNativePlatform basePlatform = NativeFactory.getPlatform(thirdPartyBlockInfo.getBlockId(), thirdPartyName);
                            if (basePlatform != null) {
                                if (basePlatform.getStatusCode("") != 2) {
                                    if (!list.contains(prioritBlockConfig)) {//不重复的装入list
                                        list.add(prioritBlockConfig);
                                    }
                                }
                            } else {//可能切换了第一个展示的也不一样，所以直接新建一个放在 needLoad
                                // A missing platform is created here as a side effect and listed
                                // at once, so the caller loads it.
                                NativeFactory.createPlatform(thirdPartyBlockInfo.getBlockId(), thirdPartyName);
                                if (!list.contains(prioritBlockConfig)) {//不重复的装入list
                                    list.add(prioritBlockConfig);
                                }
                            }
                        }
                    }
                }
                // The bean carries our block id with its pending configs; the order of blocks
                // follows HashMap iteration and is not fixed.
                if (!list.isEmpty()) {
                    PrioritPlatformBean prioritPlatformBean = new PrioritPlatformBean();
                    prioritPlatformBean.setOurBlockId(thirdPartyBlockInfo.getBlockId());
                    prioritPlatformBean.setList(list);
                    platformList.add(prioritPlatformBean);
                }
            }
        } else {
            LogUtil.e(TAG, "Third map is isEmpty");
        }
        return platformList;
    }

    /**
     * Mirror of getNotReadyPriorit for the weighted configs, with the same creation side effect
     * and the same per-block grouping.
     */
    public List<NormalPlatformBean> getNotReadyNormal() {
        List<NormalPlatformBean> platformList = new ArrayList<>();
        if (mThirdPartyBlockInfoMap != null && !mThirdPartyBlockInfoMap.isEmpty()) {
            for (String blockId : mThirdPartyBlockInfoMap.keySet()) {
                ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(blockId);
                List<ThirdPartyBlockInfo.BlockConfig> list = new ArrayList<>();
                List<ThirdPartyBlockInfo.BlockConfig> blockConfigs = thirdPartyBlockInfo.getConfigs();
                if (blockConfigs != null && !blockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig blockConfig : blockConfigs) {
                        if (!TextUtils.isEmpty(blockConfig.getThirdPartyName())) {
                            String thirdPartyName = blockConfig.getThirdPartyName();
                            BaseNativePlatform basePlatform = NativeFactory.getPlatform(thirdPartyBlockInfo.getBlockId(), thirdPartyName);
                            if (basePlatform != null) {
                                // Status code 2 means no load is needed for this platform; any
                                // other code lists it.
                                if (basePlatform.getStatusCode("") != 2) {
                                    if (!list.contains(blockConfig)) {//不重复的装入list
                                        list.add(blockConfig);
                                    }
                                }
                            } else {//可能切换了第一个展示的也不一样，所以直接新建一个放在 needLoad
                                NativeFactory.createPlatform(thirdPartyBlockInfo.getBlockId(), thirdPartyName);
                                if (!list.contains(blockConfig)) {//不重复的装入list
                                    list.add(blockConfig);
                                }
                            }
                        }
                    }
                }
                if (!list.isEmpty()) {
                    NormalPlatformBean normalPlatformBean = new NormalPlatformBean();
                    normalPlatformBean.setOurBlockId(thirdPartyBlockInfo.getBlockId());
                    normalPlatformBean.setList(list);
                    platformList.add(normalPlatformBean);
                }
            }
        } else {
            LogUtil.e(TAG, "Third map is isEmpty");
        }
        return platformList;
    }

    @SuppressLint("LongLogTag")
    /**
     * 展示次数控制
     */
    public boolean impressionLimit(String blockId) {
        boolean allowShow = false;
        if (TextUtils.isEmpty(blockId)) {
            LogUtil.e(TAG, "blockId is null");
        } else {
            ShowLimit showLimit = ShowLimitHelper.getShowLimit(blockId);
            LogUtil.d(TAG, "showLimit-->" + showLimit);
            // A missing counter, an unset map or an unknown block id all fall through to false
            // without a report.
            if (showLimit != null) {
                if (mAppBlockInfoMap != null && !mAppBlockInfoMap.isEmpty()) {
                    AppBlockInfo appBlockInfo = mAppBlockInfoMap.get(blockId);
                    if (appBlockInfo != null) {
                        try {
                            LogUtil.i(TAG, "impression: " + showLimit.getImpression() + " showLimit：" + appBlockInfo.getShowLimit());
                            // The string "0" means no cap, so the impression count is not
                            // compared.
                            if ("0".equals(appBlockInfo.getShowLimit())) {
                                allowShow = true;
                            } else {
                                // With limit "3", impressions 2 pass; at 3 the show is refused and
                                // event "1704" is reported.
                                if (showLimit.getImpression() < Integer.valueOf(appBlockInfo.getShowLimit()))
                                    allowShow = true;
                                else {
                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setBlockId(blockId)
                                            .setEventType("1704");
                                    ReportHelper.getInstance().reportNative(builder);
                                }
                            }
                        } catch (NumberFormatException e) {
                            // A limit that is not an integer lands here and leaves allowShow
                            // false, with no report.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return allowShow;
    }

    /**
     * 判断是否有广告可拉
     */
    public boolean judgeBlockIsAllow(String blockId) {
        boolean allowLoad = false;
        if (!TextUtils.isEmpty(blockId)) {
            if (mAppBlockInfoMap != null && !mAppBlockInfoMap.isEmpty()) {
                AppBlockInfo appBlockInfo = mAppBlockInfoMap.get(blockId);
                if (appBlockInfo != null) {
                    // A block info whose own id is empty is treated like a missing block.
                    if (!TextUtils.isEmpty(appBlockInfo.getOurBlockId())) {
                        allowLoad = random(appBlockInfo.getRate());
                        if (!allowLoad) {
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setBlockId(blockId)
                                    .setEventType("1705");
                            ReportHelper.getInstance().reportNative(builder);
                        }
                    }
                }
            }
        }
        return allowLoad;
    }

    /**
     * 每次拉取广告都进行判断的展现率
     *
     * @param rate 百分比形式的参数
     * @return random < rate = true; random >= rate = false
     */
    private static boolean random(double rate) {
        boolean val = true;
        if (rate != 1) {
            // This condition holds for every double, so the false branch below is never taken.
            if (rate > 0 || rate <= 1) {
                // The rate is truncated to whole percent: 0.305 gives 30, and nextInt(100) yields
                // 0..99, so 30 of the 100 outcomes return true; a rate of 0 never passes.
                int rateVal = (int) (rate * 100);
                Random random = new Random();
                int temp = random.nextInt(100);
                if (temp < rateVal) {
                    val = true;
                } else {
                    val = false;
                }
            } else {
                val = false;
            }
        }
        return val;
    }

    /**
     * 选择优先级配置中的最小平台
     *
     * @param blockId             我方代码位id
     * @param prioritBlockConfigs 优先级配置
     * @return 就绪且未超出展示次数、index最小的配置，没有则为null
     */
    public ThirdPartyBlockInfo.PrioritBlockConfig chosePrioritBlockConfig(String blockId, List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs) {
        ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig = null;
        if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
            List<ThirdPartyBlockInfo.PrioritBlockConfig> temp = new ArrayList<>();
            // Keyed by platform name, so duplicate names in the list collapse to one entry.
            JSONObject jsonObject = new JSONObject();//用于上报已经就绪的平台列表
            for (ThirdPartyBlockInfo.PrioritBlockConfig candidate : prioritBlockConfigs) {
                String thirdPartyName = candidate.getThirdPartyName();
                if (!TextUtils.isEmpty(thirdPartyName)) {
                    // Candidates whose platform the factory does not hold, or whose name is empty,
                    // are skipped and not recorded in the JSON.
                    BaseNativePlatform baseNativePlatform = NativeFactory.getPlatform(blockId, thirdPartyName);
                    if (baseNativePlatform != null) {
                        try {
                            // A show number of 0 means uncapped, so only the status code decides.
                            if (candidate.getShowNumber() == 0) {
                                if (baseNativePlatform.getStatusCode("") == 2) {
                                    temp.add(candidate);
                                    try {
                                        jsonObject.put(thirdPartyName, "true");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    continue;
                                }
                            } else {
                                ShowLimit showLimit = ShowLimitHelper.getShowLimit("native" + thirdPartyName + "priorit");
                                // A capped candidate counts only while its impressions stay below
                                // the cap, e.g. 2 of 3 passes and 3 of 3 does not.
                                if (showLimit.getImpression() < candidate.getShowNumber()) {
                                    if (baseNativePlatform.getStatusCode("") == 2) {
                                        temp.add(candidate);
                                        try {
                                            jsonObject.put(thirdPartyName, "true");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        continue;
                                    }
                                } else {
                                    // Over the cap, the candidate is skipped without a "false"
                                    // entry in the JSON.
                                    continue;
                                }
                            }
                            try {
                                // Reached only by candidates that were not taken, that is when the
                                // status code is not 2.
                                jsonObject.put(thirdPartyName, "false");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Written even when no candidate qualified, so a later getReadyPlatforms call sees
            // this attempt.
            platformMap = jsonObject.toString();
            if (temp.size() > 0) {
                try {
                    // Ascending by index, and Collections.sort keeps equal indexes in list order;
                    // indexes 3 and 1 yield the config with index 1 first.
                    Collections.sort(temp, new Comparator<ThirdPartyBlockInfo.PrioritBlockConfig>() {
                        @Override
                        public int compare(ThirdPartyBlockInfo.PrioritBlockConfig lhs, ThirdPartyBlockInfo.PrioritBlockConfig rhs) {
                            // compare方法返回1时两个参数升序排列
                            return lhs.getIndex() > rhs.getIndex() ? 1 : (lhs.getIndex() == rhs.getIndex() ? 0 : -1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The smallest-index qualifying config wins; with no qualifier the method returns
                // null.
                prioritBlockConfig = temp.get(0);
            }
        }
        return prioritBlockConfig;
    }

    /**
     * 这里是Native广告主逻辑，根据情况选择第三方平台
     */


    /**
     * 选择就绪平台，采用计数策略
     *
     * @param ourBlockId 我方代码位id
     * @return 第三方平台信息或者null
     */

    @SuppressLint("LongLogTag")
    public ThirdPartyAppInfo choseLuckyPlatform(String ourBlockId) {
        ThirdPartyAppInfo thirdPartyAppInfo = null;
        if (!TextUtils.isEmpty(ourBlockId) && mAppBlockInfoMap != null && !mAppBlockInfoMap.isEmpty()) {
            if (mThirdPartyBlockInfoMap != null && !mThirdPartyBlockInfoMap.isEmpty()) {
                List<ThirdPartyAppInfo> thirdPartyAppInfos = new ArrayList<>();
                // Counts configs whose platform exists, is uncapped or under its cap, and has a
                // status code other than 2.
                int notReadyNum = 0;
                // Counts configs whose impressions have reached their cap.
                int impressNum = 0;
                JSONObject jsonObject = new JSONObject();//用于上报已经就绪的平台列表
                ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(ourBlockId);
                if (thirdPartyBlockInfo != null) {
                    if (thirdPartyBlockInfo.getConfigs() != null && !thirdPartyBlockInfo.getConfigs().isEmpty()) {
                        for (ThirdPartyBlockInfo.BlockConfig blockConfig : thirdPartyBlockInfo.getConfigs()) {
                            // Configs with no platform in the factory add to neither counter, so
                            // then neither all-configs check below can match.
                            BaseNativePlatform basePlatform = NativeFactory.getPlatform(ourBlockId, blockConfig.getThirdPartyName());
                            if (basePlatform != null) {
                                try {
                                    if (blockConfig.getShowNumber() == 0) {
                                        if (basePlatform.getStatusCode("") == 2) {
                                            // The app info is null if the name is absent from the
                                            // app info map, or no map was set; it is not listed then.
                                            ThirdPartyAppInfo appInfo = mThirdPartyAppInfoMap == null ? null
                                                    : mThirdPartyAppInfoMap.get(blockConfig.getThirdPartyName());
                                            // Only platforms with app info can be picked, but the
                                            // JSON still marks the platform "true".
                                            if (appInfo != null) {
                                                thirdPartyAppInfos.add(appInfo);
                                            }
                                            try {
                                                jsonObject.put(blockConfig.getThirdPartyName(), "true");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            continue;
                                        }
                                    } else {
                                        ShowLimit showLimit = ShowLimitHelper.getShowLimit("native" + blockConfig.getThirdPartyName());
                                        if (showLimit.getImpression() < blockConfig.getShowNumber()) {
                                            if (basePlatform.getStatusCode("") == 2) {
                                                ThirdPartyAppInfo appInfo = mThirdPartyAppInfoMap == null ? null
                                                        : mThirdPartyAppInfoMap.get(blockConfig.getThirdPartyName());
                                                if (appInfo != null) {
                                                    thirdPartyAppInfos.add(appInfo);
                                                }
                                                try {
                                                    jsonObject.put(blockConfig.getThirdPartyName(), "true");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                continue;
                                            }
                                        } else {
                                            // Over-cap configs are counted here and get no JSON
                                            // entry.
                                            impressNum += 1;
                                            continue;
                                        }
                                    }
                                    try {
                                        jsonObject.put(blockConfig.getThirdPartyName(), "false");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    notReadyNum += 1;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        //所有平台都未就绪，则返回空
                        if (notReadyNum == thirdPartyBlockInfo.getConfigs().size()) {
                            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1702");
                            ReportHelper.getInstance().reportNative(builder);
                            return null;
                        }
                        //限量，所有平台都已超出展示次数，则返回空
                        if (impressNum == thirdPartyBlockInfo.getConfigs().size()) {
                            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1706");
                            ReportHelper.getInstance().reportNative(builder);
                            return null;
                        }
                    } else {
                        LogUtil.w(TAG, ourBlockId + " getConfigs is null");
                    }
                    thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(ourBlockId);
                    // When the configs list is null, the empty ready list makes
                    // choseThirdPartyBlockConfig return null here.
                    List<ThirdPartyBlockInfo.BlockConfig> blockConfigs = thirdPartyBlockInfo.getConfigs();
                    ThirdPartyBlockInfo.BlockConfig blockConfig = choseThirdPartyBlockConfig(thirdPartyAppInfos, blockConfigs);
                    if (blockConfig != null) {
                        // The chosen config is resolved back to app info by its platform name.
                        thirdPartyAppInfo = mThirdPartyAppInfoMap.get(blockConfig.getThirdPartyName());
                        if (thirdPartyAppInfo != null && !TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName())) {
                            LogUtil.d(TAG, "choseThirdPartyPlatform：" + thirdPartyAppInfo.getThirdPartyName());
                            //设置准备好的平台映射
                            platformMap = jsonObject.toString();
                        } else {
                            thirdPartyAppInfo = null;
                        }
                    }
                } else {
                    LogUtil.w(TAG, ourBlockId + " not in blockinfo map ");
                }
            }
        }
        return thirdPartyAppInfo;
    }

    /**
     * 根据概率选择第三方广告位配置
     *
     * @param thirdPartyAppInfos 三方应用信息
     * @param blockConfigs       三方广告位配置
     * @return 选中的广告位配置，没有则为null
     */
    private ThirdPartyBlockInfo.BlockConfig choseThirdPartyBlockConfig(List<ThirdPartyAppInfo> thirdPartyAppInfos, List<ThirdPartyBlockInfo.BlockConfig> blockConfigs) {
        ThirdPartyBlockInfo.BlockConfig blockConfig = null;
        // An empty ready list yields null before any draw.
        if (thirdPartyAppInfos != null && !thirdPartyAppInfos.isEmpty()) {
            if (blockConfigs != null && !blockConfigs.isEmpty()) {
                if (blockConfigs.size() == 1) {
                    // With one config it is returned directly; the caller reaches this only with a
                    // non-empty ready list, which then comes from that config.
                    blockConfig = blockConfigs.get(0);
                } else {
                    List<ThirdPartyBlockInfo.BlockConfig> choseThirdPartyConfigs = new ArrayList<>();//存放就绪的三方SDK配置
                    for (ThirdPartyBlockInfo.BlockConfig config : blockConfigs) {//分析出few-cfg中就绪的平台的配置，已经获取过就绪的平台值了
                        for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfos) {//获取就绪的平台
                            // Names match ignoring case, and a config is added once per matching
                            // ready entry.
                            if (thirdPartyAppInfo.getThirdPartyName().equalsIgnoreCase(config.getThirdPartyName())) {
                                choseThirdPartyConfigs.add(config);
                            }
                        }
                    }
                    try {
                        int[] rates = new int[choseThirdPartyConfigs.size()];
                        double rate = 0;
                        int totalRate = 0;
                        // Builds cumulative percent bounds: rates 0.5 and 0.3 give bounds 50 and
                        // 80, so totalRate is 80.
                        for (int i = 0, len = choseThirdPartyConfigs.size(); i < len; i++) {
                            rate += choseThirdPartyConfigs.get(i).getRate();
                            rates[i] = (int) (rate * 100);
                            totalRate = rates[i];
                        }
                        Random random = new Random();
                        // A draw of 0..49 picks the first config and 50..79 the second; a total of
                        // 0 makes nextInt throw, which is caught, and null is returned.
                        int temp = random.nextInt(totalRate);
                        for (int i = 0, len = rates.length; i < len; i++) {
                            if (temp < rates[i]) {
                                return choseThirdPartyConfigs.get(i);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return blockConfig;
    }

    /**
     * 就绪状态的判断逻辑如下：
     * 优先级策略中，只要有一个 “就绪” 则判定证明 ready
     * 权重三方广告中，只要平台缓存有一个 ready 则判定证明 ready
     * 以上标准只是用于判断是否浪费，并不是最终展示时判断是否有广告可展示的标准
     *
     * @return true is ready else return false
     */
    public boolean getCacheReady(String blockId) {
        // Returns false and reports "1706" when every weighted config is ready but over its cap,
        // or reports "1702" in the other cases without a ready platform.
        boolean isReady = false;

        if (TextUtils.isEmpty(blockId)) {
            return isReady;
        }
        if (mThirdPartyBlockInfoMap != null && !mThirdPartyBlockInfoMap.isEmpty()) {
            ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(blockId);
            if (thirdPartyBlockInfo != null) {
                //优先展示的平台
                List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = thirdPartyBlockInfo.getPrioritConfig();
                // Priority configs are checked first; the first ready and under-cap one returns
                // true at once.
                if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                        String thirdPartyName = prioritBlockConfig.getThirdPartyName();
                        if (!TextUtils.isEmpty(thirdPartyName)) {
                            BaseNativePlatform basePlatform = NativeFactory.getPlatform(blockId, thirdPartyName);
                            if (basePlatform != null) {
                                if (basePlatform.getStatusCode("") == 2) {
                                    if (prioritBlockConfig.getShowNumber() == 0) {
                                        isReady = true;
                                        return isReady;
                                    } else {
                                        try {
                                            ShowLimit showLimit = ShowLimitHelper.getShowLimit("native" + thirdPartyName + "priorit");
                                            // Unlike chosePrioritBlockConfig, a missing counter
                                            // here just skips the candidate.
                                            if (showLimit != null) {
                                                if (showLimit.getImpression() < prioritBlockConfig.getShowNumber()) {
                                                    isReady = true;
                                                    return isReady;
                                                }
                                            }
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
                List<ThirdPartyBlockInfo.BlockConfig> adConfigs = thirdPartyBlockInfo.getConfigs();
                if (adConfigs != null && !adConfigs.isEmpty()) {
                    // Counts configs that are ready by status but whose counter is missing or
                    // whose cap is reached.
                    int configCount = 0;
                    for (ThirdPartyBlockInfo.BlockConfig config : adConfigs) {
                        String thirdPartyName = config.getThirdPartyName();
                        if (!TextUtils.isEmpty(thirdPartyName)) {
                            BaseNativePlatform baseNativePlatform = NativeFactory.getPlatform(blockId, thirdPartyName);
                            if (baseNativePlatform != null) {
                                if (baseNativePlatform.getStatusCode("") == 2) {
                                    if (config.getShowNumber() == 0) {
                                        isReady = true;
                                        return isReady;
                                    } else {
                                        ShowLimit showLimit = ShowLimitHelper.getShowLimit("native" + thirdPartyName);
                                        if (showLimit != null) {
                                            if (showLimit.getImpression() < config.getShowNumber()) {
                                                isReady = true;
                                                LogUtil.i(TAG, config.getThirdPartyName() + " is ready");
                                                return isReady;
                                            }
                                        }
                                    }
                                    // Reached only when the status code is 2 but the cap check
                                    // failed, e.g. impressions 5 with a show number of 5.
                                    configCount += 1;
                                }
                            }
                        } else {
                            LogUtil.e(TAG, "blockId：" + blockId + "  config Third name is null");
                        }
                    }
                    // If every config was ready but capped (2 configs, both 5 of 5), the result is
                    // "1706"; any other mix falls through to "1702" below.
                    if (configCount == adConfigs.size()) {
                        ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1706");
                        ReportHelper.getInstance().reportNative(builder);
                        return isReady;
                    }
                } else {
                    LogUtil.e(TAG, "blockId：" + blockId + " doen't have ad config");
                }

                // Also reached when the block has no weighted configs at all.
                ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1702");
                ReportHelper.getInstance().reportNative(builder);

            } else {
                LogUtil.d(TAG, "blockInfomap doesn't have this gameBlockId");
            }
        } else {
            LogUtil.e(TAG, "blockInfoMap is null");
        }
        return isReady;
    }

    public String getOurBlockId() {
        return mOurBlockId;
    }

    public void setOurBlockId(String ourBlockId) {
        // Takes effect on the preference key at the next setGlobalConfig call.
        mOurBlockId = ourBlockId;
    }

    public String getReadyPlatforms() {
        // Returns "" until a selection method has run, and otherwise the JSON recorded by the most
        // recent one that wrote it.
        return platformMap;
    }

}

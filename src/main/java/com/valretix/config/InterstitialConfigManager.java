/*
 * Keeps the interstitial ad configuration sent by a server and answers, for each game block ID,
 * whether an interstitial can be shown and through which third-party platform. The setters fill
 * the global config, the server info and three lookup maps, and most of them act only on their
 * first non-empty call. The query methods then combine those maps with platform objects from
 * InterstitialFactory, impression counters from ShowLimitHelper and event reports sent through
 * ReportHelper. Counters are shared by key: "interstitial" plus the platform name for normal
 * configs, with "priorit" appended for priority configs. The two selection methods write each
 * block's per-platform loaded state as JSON into platformMap, which getReadyPlatforms reads back.
 * Queries made before the setters have run return empty lists, false or null.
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
import com.valretix.factory.InterstitialFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.platform.interstitial.BasePlatform;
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
 * Config processor of interstitial
 */
public class InterstitialConfigManager extends ConfigProcessor {

    private static final String TAG = "ValretixAds_InterstitialConfigManager";

    /**
     * Replaced by any non-null value passed to setAdData; only clearAdxCache sets it back to null.
     */
    private AdData adData;
    /**
     * Holds the first non-null config given to setGlobalConfig; later configs are persisted but
     * never replace it.
     */
    private GlobalConfig globalConfig;
    /**
     * Keyed by our block ID, built once by setAppBlockInfos and read for show limits and rates by
     * impressionLimit and judgeBlockIsAllow.
     */
    private Map<String, AppBlockInfo> appBlockInfoMap;
    /**
     * Keyed by third-party name, so choseLuckyPlatform can turn a chosen block config into its app
     * info.
     */
    private Map<String, ThirdPartyAppInfo> thirdPartyAppInfoMap;
    /**
     * Keyed by block ID; every selection and readiness method starts here, and it stays null until
     * setThirdPartyBlockInfos receives a non-empty list.
     */
    private Map<String/*blockId*/, ThirdPartyBlockInfo> thirdPartyBlockInfoMap;
    /**
     * Maps a block ID to a JSON string of platform name to "true" or "false" loaded state; unlike
     * the other fields it is wrapped in a synchronized map.
     */
    private Map<String, String> platformMap = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Set only once, by the first non-null value given to setServerInfo.
     */
    private ServerInfo mServerInfo;

    @Override
    public void setAdData(AdData data) {
        // A null argument is ignored, so adData can only become null again through clearAdxCache.
        if (data != null){
            this.adData = data;
        }
    }

    @Override
    public AdData getAdData() {
        return adData;
    }

    /**
     * 必须的属性，如果缺失的话属性默认值
     */
    @Override
    public void setGlobalConfig(GlobalConfig config) {
        // A null config leaves both the stored preference and the in-memory field untouched.
        if (config == null){
            return;
        }
        // The app key always comes from ClientProperties and overrides whatever the server sent.
        config.setAppkey(ClientProperties.getAppKey());

        int networkType = config.getSupportNetworkType();
        // Only 0 and 1 are accepted; any other value, such as -1 or 2, becomes 1.
        if (networkType < 0 || networkType > 1){
            config.setSupportNetworkType(1);
        }

        long lifeCycle = config.getLifeCycle();
        // A life cycle below 1,800,000 is raised to exactly that value: 600,000 becomes 1,800,000,
        // while 3,600,000 is kept.
        if (lifeCycle < 1800 * 1000){
            config.setLifeCycle(1800 * 1000);
        }
        // The stamp is the local time of receipt, set after normalization, so the persisted copy
        // carries both the corrected values and this time.
        config.setTimeStamp(System.currentTimeMillis());
        // Every accepted config is persisted, even when the in-memory globalConfig below keeps an
        // earlier one.
        PrefUtil.putString("interstitial_global_config", config.encode(null).toString());
        LogUtil.d(TAG, "new globalConfig-->" + config.toString());

        // Only the first config is kept in memory; later calls update the preference entry alone.
        if (globalConfig == null){
            globalConfig = config;
        }
    }

    @Override
    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    @Override
    public void setAppBlockInfos(List<AppBlockInfo> blockInfos) {
        // The list must not be null. The map is built only once: after the first non-empty list,
        // later calls do nothing, and an empty list leaves the map null.
        if (!blockInfos.isEmpty() && appBlockInfoMap == null) {
            appBlockInfoMap = new HashMap<>();
            for (AppBlockInfo info : blockInfos){
                // Entries without our block ID are dropped, and a repeated ID keeps the last entry
                // in the list.
                if (!TextUtils.isEmpty(info.getOurBlockId())){
                    appBlockInfoMap.put(info.getOurBlockId(), info);
                }
            }
            LogUtil.d(TAG, "AppBlockInfoMap-->" + appBlockInfoMap.toString());
        }
    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        return appBlockInfoMap;
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> appInfos) {
        // Follows the same once-only rule as setAppBlockInfos; entries with an empty third-party
        // name are skipped, and a repeated name keeps the later entry.
        if (!appInfos.isEmpty() && thirdPartyAppInfoMap == null){
            thirdPartyAppInfoMap = new HashMap<>();
            for (ThirdPartyAppInfo info : appInfos){
                if (!TextUtils.isEmpty(info.getThirdPartyName())){
                    thirdPartyAppInfoMap.put(info.getThirdPartyName(), info);
                }
            }
            LogUtil.d(TAG, "ThirdInfoMap-->" + thirdPartyAppInfoMap.toString());
        }
    }

    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return thirdPartyAppInfoMap;
    }

    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> blockInfos) {
        // Besides building the map once, calls ShowLimitHelper.syncShowLimit for each block ID and
        // for each platform's counter key. These are the same keys that chosePrioritBlockConfig,
        // choseLuckyPlatform and getCacheReady read later.
        if (!blockInfos.isEmpty() && thirdPartyBlockInfoMap == null){
            thirdPartyBlockInfoMap = new HashMap<>();
            for (ThirdPartyBlockInfo info : blockInfos){

                if (!TextUtils.isEmpty(info.getBlockId())){
                    thirdPartyBlockInfoMap.put(info.getBlockId(), info);
                }
                // Called for every entry, including one whose empty block ID kept it out of the
                // map.
                ShowLimitHelper.syncShowLimit(info.getBlockId());

                List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = info.getPrioritConfig();
                if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()){
                    for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs){
                        if (prioritBlockConfig != null) {
                            // The priority counter key is "interstitial" + name + "priorit", so a
                            // platform named X uses "interstitialXpriorit".
                            ShowLimitHelper.syncShowLimit("interstitial" + prioritBlockConfig.getThirdPartyName()
                                    + "priorit");
                        }
                    }
                }

                List<ThirdPartyBlockInfo.BlockConfig> blockConfigs = info.getConfigs();
                if (blockConfigs != null && !blockConfigs.isEmpty()){
                    for (ThirdPartyBlockInfo.BlockConfig prioritBlockConfig : blockConfigs){
                        if (prioritBlockConfig != null) {
                            // The normal counter key has no suffix, so a platform listed both ways
                            // keeps two separate counters.
                            ShowLimitHelper.syncShowLimit("interstitial" + prioritBlockConfig.getThirdPartyName());
                        }
                    }
                }
            }
            LogUtil.d(TAG, "third blockInfoMap-->" + thirdPartyBlockInfoMap.toString());
        }
    }

    @Override
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return thirdPartyBlockInfoMap;
    }

    @Override
    public void setServerInfo(ServerInfo info) {
        // Only the first non-null info is kept, and later calls are ignored.
        if (info != null && mServerInfo == null){
            mServerInfo = info;
        }
    }

    @Override
    public ServerInfo getServerInfo() {
        return mServerInfo;
    }

    /**
     * Lists, per block, the priority configs whose platform still needs loading. A config is
     * included when its platform exists with a status other than 2. It is also included when no
     * platform exists yet for that block and name, in which case one is created here as a side
     * effect. Blocks with nothing to load are left out, and block order follows the HashMap, so it
     * is unspecified.
     */
    public List<PrioritPlatformBean> getNotReadyPriorit() {
        List<PrioritPlatformBean> platformList = new ArrayList<>();
        // 三方广告配置为空时
        if (thirdPartyBlockInfoMap == null || thirdPartyBlockInfoMap.isEmpty()){
            LogUtil.e(TAG, "Third map is isEmpty");
        }else {
            // Each block is listed once.
            for (String key : thirdPartyBlockInfoMap.keySet()){
                ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfoMap.get(key);
                List<ThirdPartyBlockInfo.PrioritBlockConfig> list = new ArrayList<>();
                List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs
                        = thirdPartyBlockInfo.getPrioritConfig();

                if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                        // A config with an empty name gets neither a platform nor a place in the
                        // list.
                        if (!TextUtils.isEmpty(prioritBlockConfig.getThirdPartyName())) {
                            String name = prioritBlockConfig.getThirdPartyName();
                            BasePlatform platform
                                    = InterstitialFactory.getPlatform(thirdPartyBlockInfo.getBlockId(), name);
                            if (platform != null){
                                // 获取状态不是 AlreadyLoad 是还可以加载缓存
                                if (platform.getStatusCode("") != 2){
                                    // contains uses equals, so a config repeated in the server
                                    // list is added only once.
                                    if (!list.contains(prioritBlockConfig)){
                                        list.add(prioritBlockConfig);
                                    }
                                }
                            }else {
                                // new creat
                                InterstitialFactory.createPlatform(thirdPartyBlockInfo.getBlockId(), name);

                                if (!list.contains(prioritBlockConfig)){
                                    list.add(prioritBlockConfig);
                                }
                            }
                        }
                    }
                }
                // A block whose priority configs are all loaded or unnamed adds no bean.
                if (!list.isEmpty()){
                    PrioritPlatformBean prioritPlatformBean = new PrioritPlatformBean();
                    prioritPlatformBean.setOurBlockId(thirdPartyBlockInfo.getBlockId());
                    prioritPlatformBean.setList(list);
                    platformList.add(prioritPlatformBean);
                }
            }
        }
        return platformList;
    }

    /**
     * Walks each block's normal configs the same way getNotReadyPriorit walks its priority
     * configs, creating missing platforms as it goes. The lint suppression covers a TAG longer
     * than the 23 characters that Android's log tag check allows.
     */
    @SuppressLint("LongLogTag")
    public List<NormalPlatformBean> getNotReadyNormal() {
        List<NormalPlatformBean> platformList = new ArrayList<>();
        // 三方广告配置为空时
        if (thirdPartyBlockInfoMap == null || thirdPartyBlockInfoMap.isEmpty()){
            LogUtil.e(TAG, "Third map is isEmpty");
        }else {
            for (String key : thirdPartyBlockInfoMap.keySet()){
                ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfoMap.get(key);
                List<ThirdPartyBlockInfo.BlockConfig> list = new ArrayList<>();
                // 普通优先级
                List<ThirdPartyBlockInfo.BlockConfig> blockConfigs
                        = thirdPartyBlockInfo.getConfigs();
                if (blockConfigs != null && !blockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig blockConfig : blockConfigs) {
                        if (!TextUtils.isEmpty(blockConfig.getThirdPartyName())) {
                            String name = blockConfig.getThirdPartyName();
                            BasePlatform platform
                                    = InterstitialFactory.getPlatform(thirdPartyBlockInfo.getBlockId(), name);
                            if (platform != null){
                                // 获取状态不是 AlreadyLoad 是还可以加载缓存
                                if (platform.getStatusCode("") != 2){
                                    if (!list.contains(blockConfig)){
                                        list.add(blockConfig);
                                    }
                                }
                            }else {
                                // create
                                InterstitialFactory.createPlatform(thirdPartyBlockInfo.getBlockId(), name);
                                if (!list.contains(blockConfig)){
                                    list.add(blockConfig);
                                }
                            }
                        }
                    }
                }
                if (!list.isEmpty()){
                    NormalPlatformBean normalPlatformBean = new NormalPlatformBean();
                    normalPlatformBean.setOurBlockId(thirdPartyBlockInfo.getBlockId());
                    normalPlatformBean.setList(list);
                    platformList.add(normalPlatformBean);
                }
            }
        }
        return platformList;
    }

    /**
     * Picks, for a block, the loaded priority config with the lowest index, or returns null. Each
     * named config whose platform exists is first checked against its show cap: a nonzero
     * showNumber of 3 with 3 recorded impressions skips the config entirely. The rest are recorded
     * in the JSON as "true" when their status is 2 and "false" otherwise, and only the "true" ones
     * become candidates. A null or empty list returns null without touching platformMap.
     */
    public ThirdPartyBlockInfo.PrioritBlockConfig chosePrioritBlockConfig(final String gameBlockId,
                         List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs) {
        ThirdPartyBlockInfo.PrioritBlockConfig config = null;
        if (prioritBlockConfigs == null || prioritBlockConfigs.isEmpty()) {

        } else {
            List<ThirdPartyBlockInfo.PrioritBlockConfig> temp = new ArrayList<>();
            JSONObject jsonObject = new JSONObject();
            for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                String name = prioritBlockConfig.getThirdPartyName();
                if (!TextUtils.isEmpty(name)){
                    BasePlatform basePlatform = InterstitialFactory.getPlatform(gameBlockId, name);
                    if (basePlatform != null) {
                        try {
                            // A showNumber of 0 means no cap, so the counter is not read at all.
                            if (prioritBlockConfig.getShowNumber() != 0 && ShowLimitHelper.getShowLimit(
                                    "interstitial" + name + "priorit").getImpression()
                                    >= prioritBlockConfig.getShowNumber()){
                                continue;
                            }

                            if (basePlatform.getStatusCode("") == 2) {
                                    temp.add(prioritBlockConfig);
                                try {
                                    // The stored value is the string "true", not a JSON boolean.
                                    jsonObject.put(prioritBlockConfig.getThirdPartyName(), "true");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    jsonObject.put(prioritBlockConfig.getThirdPartyName(), "false");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            // Stored even when no platform is loaded, and it replaces whatever an earlier call
            // recorded for this block. Platforms with no created object are absent from the JSON.
            platformMap.put(gameBlockId, jsonObject.toString());

            if (temp.size() > 0) {
                try {
                    // Sorts in ascending order of index. With candidates at indexes 3, 1 and 2,
                    // the sort gives 1, 2, 3 and the config with index 1 is returned. Equal
                    // indexes keep list order because Collections.sort is stable.
                    Collections.sort(temp, new Comparator<ThirdPartyBlockInfo.PrioritBlockConfig>() {
                        @Override
                        public int compare(ThirdPartyBlockInfo.PrioritBlockConfig lhs, ThirdPartyBlockInfo.PrioritBlockConfig rhs) {
                            return lhs.getIndex() > rhs.getIndex() ? 1 : (lhs.getIndex() == rhs.getIndex() ? 0 : -1);
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
                config = temp.get(0);
            }
        }
        return config;
    }

    /**
     * Returns true when the block may still show an interstitial: either its configured show limit
     * is "0", which is treated as no limit, or its impression count is below that limit. With a
     * limit of "5", 4 impressions give true, while 5 give false plus a 1704 report. An empty ID, a
     * missing counter, an empty app block map or an unknown block all give false without a report.
     * So does a limit that is not an integer, whose NumberFormatException is caught.
     */
    @SuppressLint("LongLogTag")
    public boolean impressionLimit(String gameBlockId) {
        boolean isImpressionLimit = false;
        // 开发者设置段位id为空
        if (TextUtils.isEmpty(gameBlockId)) {
            LogUtil.e(TAG, "blockId is null");
            isImpressionLimit = false;
        }else { // 可加载广告段位id，通过段位Id获取缓存信息
            ShowLimit showLimit = ShowLimitHelper.getShowLimit(gameBlockId);
            LogUtil.d(TAG, "showLimit-->" + showLimit);
            if (showLimit == null || appBlockInfoMap == null || appBlockInfoMap.isEmpty()) {
                return false;
            } else {
                // 获取应用段位信息
                AppBlockInfo info = appBlockInfoMap.get(gameBlockId);
                if (info != null) {
                    try {
                        LogUtil.i(TAG, "impression: " + showLimit.getImpression()
                                + " showLimit：" + info.getShowLimit());
                        if ("0".equals(info.getShowLimit())) {
                            isImpressionLimit = true;
                        } else if (showLimit.getImpression() < Integer.valueOf(info.getShowLimit())) {
                            isImpressionLimit = true;
                        }else {
                            // impression上限 1704
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setBlockId(gameBlockId)
                                    .setEventType("1704");
                            ReportHelper.getInstance().reportInterstitial(builder);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return isImpressionLimit;
    }

    /**
     * Returns true when the block is configured and passes the random rate check. Only a failed
     * draw is reported, as event 1705; an empty ID, an empty map or an unknown block return false
     * without a report.
     */
    public boolean judgeBlockIsAllow(String gameBlockId) {
        boolean isAllow = false;
        if (!TextUtils.isEmpty(gameBlockId) && appBlockInfoMap != null && !appBlockInfoMap.isEmpty()){
            AppBlockInfo blockInfo = appBlockInfoMap.get(gameBlockId);
            // 段位信息存在时
            if (blockInfo != null && !TextUtils.isEmpty(blockInfo.getOurBlockId())){
                if (random(blockInfo.getRate())){
                    isAllow = true;
                }else {
                    // 拦截率 1705
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setBlockId(gameBlockId)
                            .setEventType("1705");
                    ReportHelper.getInstance().reportInterstitial(builder);
                }
            }
        }
        return isAllow;
    }

    /**
     * Turns a rate into a random yes or no. Apart from exactly 1.0, the rate is truncated to a
     * whole percentage and compared with a draw from 0 to 99. For example, 0.3 gives 30, so draws
     * 0 through 29 pass, about 30% of the time. A rate of 0.295 truncates to 29, a rate of 0 or
     * below never passes, and a rate above 1.0, such as 1.5 giving 150, always passes.
     */
    private static boolean random(double random) {
        LogUtil.d(TAG, "random ==> " + random);
        boolean isRandomTrue = true;
        if (random == 1.0){
            isRandomTrue = true;
        }else if (random <= 0.0 && random > 1.0){
            isRandomTrue = false;
        }else {
            int rate = (int) (random * 100);
            Random rand = new Random();
            int temp = rand.nextInt(100);
            if (temp >= rate){
                isRandomTrue = false;
            }
        }
        return isRandomTrue;
    }

    /**
     * Chooses the normal-priority platform that should serve the block, by a weighted random pick
     * among the loaded ones. Each config whose platform exists and is under its show cap is
     * recorded in the JSON as loaded or not. Each loaded one adds its app info from
     * thirdPartyAppInfoMap. The pick is accepted only if its app info exists with a non-empty
     * name; the JSON is then stored in platformMap and the info returned. Otherwise null is
     * returned and platformMap is left unchanged.
     */
    @SuppressLint("LongLogTag")
    public ThirdPartyAppInfo choseLuckyPlatform(String gameBlockId) {
        if (TextUtils.isEmpty(gameBlockId) || appBlockInfoMap == null || appBlockInfoMap.isEmpty()
                || thirdPartyBlockInfoMap == null || thirdPartyBlockInfoMap.isEmpty()) {
            return null;
        }
        List<ThirdPartyAppInfo> thirdPartyAppInfos = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        ThirdPartyBlockInfo blockInfo = thirdPartyBlockInfoMap.get(gameBlockId);
        if (blockInfo != null) {
            if (blockInfo.getConfigs() == null || blockInfo.getConfigs().isEmpty()) {
                LogUtil.w(TAG, gameBlockId + " getConfigs is null");
            } else {
                // 遍历三方段位配置
                for (ThirdPartyBlockInfo.BlockConfig config : blockInfo.getConfigs()) {
                    BasePlatform basePlatform = InterstitialFactory.getPlatform(gameBlockId, config.getThirdPartyName());
                    if (basePlatform != null){
                        try {
                            // As in chosePrioritBlockConfig, a showNumber of 0 turns off the cap;
                            // otherwise reaching the cap removes the platform from both the JSON
                            // and the candidates.
                            if (config.getShowNumber() != 0 && ShowLimitHelper.getShowLimit(
                                    "interstitial" + config.getThirdPartyName()).getImpression()
                                    >= config.getShowNumber()){
                                continue;
                            }
                            if (basePlatform.getStatusCode("") == 2) { // 可用
                                // thirdPartyAppInfoMap is keyed by the third-party name set in
                                // setThirdPartyAppInfos, and stays null when none were set.
                                ThirdPartyAppInfo thirdPartyAppInfo = thirdPartyAppInfoMap == null ? null
                                        : thirdPartyAppInfoMap.get(config.getThirdPartyName());
                                if (thirdPartyAppInfo != null){
                                    thirdPartyAppInfos.add(thirdPartyAppInfo);
                                }
                                try {
                                    jsonObject.put(config.getThirdPartyName(), "true");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    jsonObject.put(config.getThirdPartyName(), "false");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else { // 改开发者缓存段位不存在
            LogUtil.w(TAG, gameBlockId + " not in blockinfo map ");
            return null;
        }

        // This second lookup finds the same non-null entry as blockInfo, because a missing block
        // has already returned above.
        ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfoMap.get(gameBlockId);
        List<ThirdPartyBlockInfo.BlockConfig> blockConfigList = thirdPartyBlockInfo.getConfigs();
        ThirdPartyAppInfo choseInfo = null;
        ThirdPartyBlockInfo.BlockConfig chooseConfig = choseThirdPartyBlockConfig(thirdPartyAppInfos, blockConfigList);
        if (chooseConfig != null){
            // thirdPartyAppInfoMap is non-null here: a config is chosen only when the app info
            // list is non-empty, and that list is filled only from this map.
            choseInfo = thirdPartyAppInfoMap.get(chooseConfig.getThirdPartyName());
            if (choseInfo != null && !TextUtils.isEmpty(choseInfo.getThirdPartyName())){
                    LogUtil.d(TAG, "choseThirdPartyPlatform：" + choseInfo.getThirdPartyName());
                    platformMap.put(gameBlockId, jsonObject.toString());
            }else {
                choseInfo = null;
            }
        }
        return choseInfo;
    }

    /**
     * Chooses one block config out of those that match a loaded app info. When there is exactly
     * one config, it is returned directly without the name match, as long as at least one app info
     * was given. Otherwise the matching configs get cumulative bounds from their rates, and one
     * random draw picks among them.
     */
    private ThirdPartyBlockInfo.BlockConfig choseThirdPartyBlockConfig(List<ThirdPartyAppInfo> pInfos,
                                                                       List<ThirdPartyBlockInfo.BlockConfig> pConfigs) {
        ThirdPartyBlockInfo.BlockConfig chooseConfig = null;
        if (pInfos == null || pInfos.isEmpty() || pConfigs == null || pConfigs.isEmpty()){
            // 无可选平台或配置时返回 null
        }else if (pConfigs.size() == 1){
            chooseConfig = pConfigs.get(0);
        }else {
            List<ThirdPartyBlockInfo.BlockConfig> choseThirdPartyConfigs = new ArrayList<>();
            for (ThirdPartyBlockInfo.BlockConfig config : pConfigs){
                for (ThirdPartyAppInfo info : pInfos){
                    // Names match ignoring case; a config matching two infos is added twice, which
                    // doubles its share of the draw.
                    if (info.getThirdPartyName().equalsIgnoreCase(config.getThirdPartyName())){
                        choseThirdPartyConfigs.add(config);
                    }
                }
            }

            int[] array = null;
            int next = 0;
            double rate = 0;
            try {
                // 按累计权重随机选择
                array = new int[choseThirdPartyConfigs.size()];
                int i = 0;
                for (ThirdPartyBlockInfo.BlockConfig config : choseThirdPartyConfigs) {
                    rate += config.getRate();
                    // Bounds come from the running total before scaling. Rates 0.5, 0.3 and 0.2
                    // give 50, 80 and 100, so a draw of 65 lands on the second config, since 65 is
                    // not below 50 but is below 80.
                    array[i] = (int) (rate * 100);
                    next = array[i];
                    i++;
                }
                // The draw runs from 0 up to the last bound minus one, so it always falls below
                // the last bound and the loop returns. If no config matched, or all rates sum
                // below 0.01, next is 0, nextInt throws, and the catch leaves the result null.
                int value = new Random().nextInt(next);
                int index = 0;
                for (int bound : array) {
                    if (value < bound) {
                        chooseConfig = choseThirdPartyConfigs.get(index);
                        return chooseConfig;
                    }
                    index++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chooseConfig;
    }

    /**
     * Reports whether the block has a loaded platform that is still under its show cap. Priority
     * configs are checked first, returning true at the first match, and normal configs are then
     * checked the same way. A showNumber of 0 means no cap. When nothing qualifies the method
     * returns false. It reports event 1706 if every normal config was loaded but capped, and event
     * 1702 otherwise.
     */
    public boolean getCacheReady(String gameBlockId) {
        if (TextUtils.isEmpty(gameBlockId)) {
            return false;
        }
        // 开发者缓存为空
        if (thirdPartyBlockInfoMap == null || thirdPartyBlockInfoMap.isEmpty()) {
            LogUtil.e(TAG, "blockInfoMap is null");
            return false;
        }

        ThirdPartyBlockInfo blockInfo = thirdPartyBlockInfoMap.get(gameBlockId);
        int count = 0;
        // 查看服务器填写信息
        if (blockInfo != null) {
            List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = blockInfo.getPrioritConfig();
            if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
                for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                    String name = prioritBlockConfig.getThirdPartyName();

                    if (!TextUtils.isEmpty(name)){
                        BasePlatform basePlatform = InterstitialFactory.getPlatform(gameBlockId, name);
                        // A missing platform, or one whose status is not 2, is passed over here
                        // without any report.
                        if (basePlatform != null && basePlatform.getStatusCode("") == 2) {
                            if (prioritBlockConfig.getShowNumber() == 0) {
                                return true;
                            }
                            try {
                                ShowLimit showLimit = ShowLimitHelper.getShowLimit("interstitial" + name + "priorit");
                                // A null counter makes a capped priority config unusable rather
                                // than uncapped.
                                if (showLimit != null){
                                    if (showLimit.getImpression() < prioritBlockConfig.getShowNumber()) {
                                        return true;
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            List<ThirdPartyBlockInfo.BlockConfig> adConfigs = blockInfo.getConfigs();
            if (adConfigs == null || adConfigs.isEmpty()) {
                LogUtil.e(TAG, "blockId：" + gameBlockId + " doen't have ad config");
            } else {
                for (ThirdPartyBlockInfo.BlockConfig config : adConfigs) {
                    String name = config.getThirdPartyName();
                    if (!TextUtils.isEmpty(name)){
                        BasePlatform basePlatform = InterstitialFactory.getPlatform(gameBlockId, name);
                        if (basePlatform != null && basePlatform.getStatusCode("") == 2) {
                            if (config.getShowNumber() == 0) {
                                return true;
                            }
                            ShowLimit showLimit = ShowLimitHelper.getShowLimit("interstitial" + name);
                            if (showLimit != null){
                                if (showLimit.getImpression() < config.getShowNumber()) {
                                    LogUtil.i(TAG, config.getThirdPartyName() + " is ready");
                                    return true;
                                }
                            }
                            // Counts loaded normal configs that could not be used, either because
                            // their counter is missing or because it has reached the cap.
                            count ++;
                        }
                    }else {
                        LogUtil.e(TAG, "blockId：" + gameBlockId + "  config Third name is null");
                    }
                }
                // Equal only when every config was named, loaded and capped. With three configs
                // all capped, count is 3 and 1706 is sent; if one of them is not loaded, count is
                // 2 and the code falls through to 1702.
                if (count == adConfigs.size()){
                    // impression 达到三方最大值 1706
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setBlockId(gameBlockId)
                            .setEventType("1706");
                    ReportHelper.getInstance().reportInterstitial(builder);
                    return false;
                }
            }
            // 没有可展示的平台 1702
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setBlockId(gameBlockId)
                    .setEventType("1702");
            // Reached when the block has no normal configs, or when at least one normal config was
            // unnamed, unloaded or without a platform.
            ReportHelper.getInstance().reportInterstitial(builder);
        } else {
            // A block unknown to the map returns false without a report.
            LogUtil.d(TAG, "blockInfomap doesn't have this gameBlockId");
        }
        return false;
    }


    /**
     * Returns the JSON recorded for the block by the latest chosePrioritBlockConfig call or
     * accepted choseLuckyPlatform pick. If neither has stored one yet, it returns an empty string.
     */
    public String getReadyPlatforms(String gameBlockId) {
        String platforms = "";
        if (platformMap.containsKey(gameBlockId)){
            platforms = platformMap.get(gameBlockId);
        }
        return platforms;
    }

    /**
     * Drops only the ad data; the global config, the server info and the lookup maps stay as they
     * were.
     */
    public void clearAdxCache() {
        if (adData != null){
            adData = null;
        }
    }
}

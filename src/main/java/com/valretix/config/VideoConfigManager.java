/*
 * Holds the video ad configuration received from the server and uses it to decide whether a video
 * ad may be shown for a block id and which third-party platform supplies it. The setters fill maps
 * keyed by block id or third-party name, each only once, and register daily show counters with
 * ShowLimitHelper. The query methods combine those maps with platform status and cache readiness
 * from VideoFactory and with the counters. The setters must run first: until the maps are set, the
 * queries return null, false or empty lists. Several checks send a report event through
 * ReportHelper when they refuse.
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
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.factory.VideoFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.platform.video.BaseVideoPlatform;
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

public class VideoConfigManager extends ConfigProcessor {

    private static final String TAG = "ValretixAds_VideoConfigManager";
    private AdData mAdData;
    private GlobalConfig mGlobalConfig;
    private Map<String, AppBlockInfo> mAppBlockInfoMap;
    private Map<String, ThirdPartyAppInfo> mThirdPartyAppInfoMap;
    private Map<String, ThirdPartyBlockInfo> mThirdPartyBlockInfoMap;
    private ServerInfo mServerInfo;
    /**
     * JSON text mapping third-party names to "true" or "false" for cache readiness, written by
     * chosePrioritBlockConfig and choseLuckyPlatformNew; it stays an empty string until one of
     * them records a snapshot.
     */
    private String platformMap = "";

    @Override
    public void setAdData(AdData adData) {
        // A null argument is ignored, so the earlier value is kept.
        if (null != adData) {
            mAdData = adData;
        }
    }

    @Override
    public AdData getAdData() {
        return mAdData;
    }

    @Override
    public void setGlobalConfig(GlobalConfig globalConfig) {
        if (null != globalConfig) {
            globalConfig.setAppkey(ClientProperties.getAppKey());
            int networkType = globalConfig.getSupportNetworkType();
            // Values outside 0..1 are replaced by 1, so -1 or 2 both become 1.
            if (networkType < 0 || networkType > 1) {
                //只允许0,1
                globalConfig.setSupportNetworkType(1);
            }

            long cacheTime = globalConfig.getLifeCycle();
            //半个小时
            long cache = 30 * 60 * 1000;
            // The life cycle has a floor of 1,800,000 ms: 600000 (10 minutes) is raised to
            // 1800000, while 3600000 is kept.
            if (cacheTime < cache) {
                globalConfig.setLifeCycle(cache);
            }
            globalConfig.setTimeStamp(System.currentTimeMillis());

            //存储globalConfig
            PrefUtil.putString("video_global_config", globalConfig.encode(null).toString());
            LogUtil.d(TAG, "new globalConfig-->" + globalConfig.toString());
            // The normalized config is written to preferences on every call, but the in-memory
            // field keeps the first non-null config, so later configs only reach preferences.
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
    public void setAppBlockInfos(List<AppBlockInfo> infos) {
        // infos must not be null; an empty list changes nothing, and the map is built only on the
        // first non-empty call, so later calls are ignored even with different content.
        if (infos.isEmpty()) {
            //不作处理
        } else if (mAppBlockInfoMap == null) {
            mAppBlockInfoMap = new HashMap<>();
            for (AppBlockInfo info : infos) {
                // Entries with an empty block id are dropped; a duplicate block id keeps the entry
                // that comes last in the list.
                if (!TextUtils.isEmpty(info.getOurBlockId())) {
                    mAppBlockInfoMap.put(info.getOurBlockId(), info);
                }
            }
            LogUtil.d(TAG, "AppBlockInfoMap-->" + mAppBlockInfoMap.toString());

        }

    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        return mAppBlockInfoMap;
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> infos) {
        // Same once-only rule as the block map, keyed by third-party name; a duplicate name keeps
        // the last entry.
        if (infos.isEmpty()) {
            //不作处理
        } else if (null == mThirdPartyAppInfoMap) {
            mThirdPartyAppInfoMap = new HashMap<>();
            for (ThirdPartyAppInfo info : infos) {
                if (!TextUtils.isEmpty(info.getThirdPartyName())) {
                    mThirdPartyAppInfoMap.put(info.getThirdPartyName(), info);
                }
            }
            LogUtil.d(TAG, "ThirdInfoMap-->" + mThirdPartyAppInfoMap.toString());

        }
    }

    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return mThirdPartyAppInfoMap;
    }

    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> infos) {

        // Built once, like the other maps; each entry also registers its daily counters below.
        if (infos.isEmpty()) {
            LogUtil.i(TAG, "Return: thirdPartyBlockInfos is empty");
            //不作处理
        } else if (mThirdPartyBlockInfoMap == null) {
            mThirdPartyBlockInfoMap = new HashMap<>();
            for (ThirdPartyBlockInfo info : infos) {
                // The block-id counter below is synced for every entry, including entries skipped
                // here because their id is empty.
                if (!TextUtils.isEmpty(info.getBlockId())) {
                    mThirdPartyBlockInfoMap.put(info.getBlockId(), info);
                }

                //每天限制展示次数
                ShowLimitHelper.syncShowLimit(info.getBlockId());

                //每天限制优先展示次数
                List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = info.getPrioritConfig();
                // Counter keys are derived from the third-party name only: "video" + name +
                // "priorit" for priority entries and "video" + name for regular ones, so blocks
                // that share a platform share one counter.
                if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                        if (prioritBlockConfig != null) {
                            ShowLimitHelper.syncShowLimit("video" + prioritBlockConfig.getThirdPartyName() + "priorit");
                        }
                    }
                }
                //每天限制展示次数
                List<ThirdPartyBlockInfo.BlockConfig> blockConfigs = info.getConfigs();
                if (blockConfigs != null && !blockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig blockConfig : blockConfigs) {
                        if (blockConfig != null) {
                            ShowLimitHelper.syncShowLimit("video" + (blockConfig.getThirdPartyName()));
                        }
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
        if (null != serverInfo && mServerInfo == null) {
            mServerInfo = serverInfo;
        }
    }

    @Override
    public ServerInfo getServerInfo() {
        return mServerInfo;
    }

    public void getThirdPartyList() {
        // Creates a platform in VideoFactory for each configured third-party name that has none
        // yet; names that already have one are left untouched.
        if (null != mThirdPartyAppInfoMap && !mThirdPartyAppInfoMap.isEmpty()) {
            for (String sdkName : mThirdPartyAppInfoMap.keySet()) {
                if (VideoFactory.getInstance().getPlatform(sdkName) == null) {
                    //初始化第三方
                    VideoFactory.getInstance().createAdPlatform(sdkName);
                }
            }
        } else {
            LogUtil.e(TAG, "Third Party info map is empty");
        }
    }

    /**
     * Scans the priority configs of every block and collects those whose platform already exists
     * with a status code other than 2; names that have no platform yet are left out.
     */
    public List<ThirdPartyBlockInfo.PrioritBlockConfig> getNotReadyPriorit() {
        List<ThirdPartyBlockInfo.PrioritBlockConfig> notPriorit = new ArrayList<>();

        if (null != mThirdPartyBlockInfoMap && !mThirdPartyBlockInfoMap.isEmpty()) {
            for (String blockId : mThirdPartyBlockInfoMap.keySet()) {
                ThirdPartyBlockInfo info = mThirdPartyBlockInfoMap.get(blockId);
                List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = info.getPrioritConfig();
                if (prioritBlockConfigs == null || prioritBlockConfigs.isEmpty()) {
                    continue;
                }
                for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                    if (!TextUtils.isEmpty(prioritBlockConfig.getThirdPartyName())) {
                        String name = prioritBlockConfig.getThirdPartyName();
                        BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform(name);
                        // A name that is listed under several blocks yields one entry per block.
                        if (null != platform
                                && VideoFactory.getInstance().getPlatform(name).getStatusCode() != 2) {
                            notPriorit.add(prioritBlockConfig);
                        }
                    }
                }
            }

        } else {
            LogUtil.e(TAG, "Third map is isEmpty");
        }
        return notPriorit;
    }

    /**
     * Same scan as getNotReadyPriorit, over the regular configs of every block.
     */
    public List<ThirdPartyBlockInfo.BlockConfig> getNotReadyPlatformNew() {
        List<ThirdPartyBlockInfo.BlockConfig> notInited = new ArrayList<>();
        if (null != mThirdPartyBlockInfoMap && !mThirdPartyBlockInfoMap.isEmpty()) {
            for (String blockId : mThirdPartyBlockInfoMap.keySet()) {
                ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(blockId);
                List<ThirdPartyBlockInfo.BlockConfig> configs = thirdPartyBlockInfo.getConfigs();
                if (configs != null && !configs.isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig config : configs) {
                        if (!TextUtils.isEmpty(config.getThirdPartyName())) {
                            String name = config.getThirdPartyName();
                            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform(name);
                            if (null != platform && platform.getStatusCode() != 2) {
                                notInited.add(config);
                            }
                        }
                    }
                } else {
                    LogUtil.i(TAG, "The 'configs' is null or empty.");
                }

            }
        } else {
            LogUtil.e(TAG, "Third map is isEmpty");
        }

        return notInited;
    }

    /*
    * 满足条件的第三方列表中随机选择一个广告源
    * */
    private ThirdPartyBlockInfo.BlockConfig choseThirdPartyBlockConfig(List<ThirdPartyAppInfo> thirdPartyAppInfos,
                                                                       List<ThirdPartyBlockInfo.BlockConfig> configs) {
        // Returns null when either list is null or empty.
        if (null != thirdPartyAppInfos
                && !thirdPartyAppInfos.isEmpty()
                && null != configs
                && !configs.isEmpty()) {
            // A single config is returned without checking its name or its rate.
            if (configs.size() == 1) {
                //只有一个广告源不用随机
                return configs.get(0);
            } else {
                //获取选中第三方平台的出现概率
                List<ThirdPartyBlockInfo.BlockConfig> choseThirdPartyConfigs = new ArrayList<>();
                // Keeps configs whose name matches an app info, ignoring case; a config is added
                // once for each app info it matches.
                for (ThirdPartyBlockInfo.BlockConfig blockConfig : configs) {
                    for (ThirdPartyAppInfo info : thirdPartyAppInfos) {
                        if (info.getThirdPartyName().equalsIgnoreCase(blockConfig.getThirdPartyName())) {
                            choseThirdPartyConfigs.add(blockConfig);
                        }
                    }
                }

                // If nothing matched, or the rates sum below 0.01, finalRate is 0 and nextInt
                // throws IllegalArgumentException, which is caught here, so the method returns
                // null.
                try {
                    //累计概率
                    int[] rateArr = new int[choseThirdPartyConfigs.size()];
                    double totalRate = 0;
                    int finalRate = 0;
                    // Builds cumulative percentages, truncated to int: rates 0.3 and 0.5 give [30,
                    // 80] and finalRate 80.
                    for (int i = 0, len = choseThirdPartyConfigs.size(); i < len; i++) {
                        totalRate += choseThirdPartyConfigs.get(i).getRate();
                        rateArr[i] = (int) (totalRate * 100);
                        finalRate = rateArr[i];
                    }

                    //生成随机数
                    int randomValue = new Random().nextInt(finalRate);

                    //返回广告
                    for (int i = 0, len = rateArr.length; i < len; i++) {
                        // With [30, 80] the random value lies in 0..79: values 0-29 pick the first
                        // config and 30-79 the second, so rates act as relative weights and need
                        // not sum to 1.
                        int rate = rateArr[i];
                        if (randomValue < rate) {
                            return choseThirdPartyConfigs.get(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return null;
    }

    /*
    * 判断是否未达到展示次数上限
    * */
    @SuppressLint("LongLogTag")
    public boolean impressionLimitNew(String ourBlockId) {
        // An empty id yields false.
        if (TextUtils.isEmpty(ourBlockId)) {
            LogUtil.e(TAG, "blockId is null");
        } else {
            ShowLimit showLimit = ShowLimitHelper.getShowLimit(ourBlockId);
            LogUtil.d(TAG, "showLimit-->" + showLimit);
            // A missing counter, an unset map or an unknown block yields false with no report.
            if (showLimit != null && null != mAppBlockInfoMap && !mAppBlockInfoMap.isEmpty()) {
                AppBlockInfo appBlockInfo = mAppBlockInfoMap.get(ourBlockId);
                if (appBlockInfo != null) {

                    try {
                        LogUtil.i(TAG, "impression: " + showLimit.getImpression() + " showLimit：" + appBlockInfo.getShowLimit());
                        // The limit is a string: "0" means unlimited, anything else is parsed as
                        // an int. With "3", impressions 0-2 return true; at 3 event 1704 is
                        // reported and false returned. A non-numeric limit throws
                        // NumberFormatException, which is caught, giving false with no report.
                        if ("0".equals(appBlockInfo.getShowLimit())) {
                            //为0表示不限制展示次数
                            return true;
                        } else if (showLimit.getImpression() < Integer.valueOf(appBlockInfo.getShowLimit())) {
                            return true;
                        } else {
                            //如果限制每日次数为零次时不上报
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setBlockId(ourBlockId)
                                    .setEventType("1704");
                            ReportHelper.getInstance().reportVideo(builder);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return false;
    }

    /*
   * 判断广告位是否轮到展示
   * */
    public boolean judgeBlockIsAllowNew(String ourBlockId) {
        // Requires a non-empty id, a populated block map and a block entry with its own non-empty
        // id; otherwise false with no report.
        if (!TextUtils.isEmpty(ourBlockId) && null != mAppBlockInfoMap && !mAppBlockInfoMap.isEmpty()) {
            AppBlockInfo blockInfo = mAppBlockInfoMap.get(ourBlockId);
            if (blockInfo != null && !TextUtils.isEmpty(blockInfo.getOurBlockId())) {
                // Rolls against the block's rate; a failed roll reports event 1705.
                if (random(blockInfo.getRate())) {
                    return true;
                } else {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setBlockId(ourBlockId)
                            .setEventType("1705");
                    ReportHelper.getInstance().reportVideo(builder);
                }
            }
        }

        return false;
    }

    /*
    * 根据概率判断是否进行展示
    * */
    private static boolean random(double value) {
        if (value == 1) {
            return true;
        } else if (value <= 0 && value > 1) {
            return false;
        } else {
            // A rate of 0.35 gives 35; nextInt(100) yields 0..99, so values 0-34 pass, about 35%.
            // Digits past two decimals are truncated (0.355 gives 35), a rate of 0 or below never
            // passes and a rate above 1 always passes.
            int rate = (int) (100 * value);
            int randomValue = new Random().nextInt(100);
            if (randomValue < rate) {
                return true;
            } else {
                return false;
            }
        }
    }

    /*
    * 按优先级选择优先展示的广告源
    * */
    public ThirdPartyBlockInfo.PrioritBlockConfig chosePrioritBlockConfig(List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs) {
        // Null or empty input returns null without touching platformMap.
        if (prioritBlockConfigs == null || prioritBlockConfigs.isEmpty()) {
            return null;
        }
        List<ThirdPartyBlockInfo.PrioritBlockConfig> temp = new ArrayList<>();

        //记录各广告源是否有缓存
        JSONObject jsonObject = new JSONObject();
        // Only named configs under their daily priority limit are considered (a show number of 0
        // means no limit); each is recorded as "true" or "false" by cache readiness, and configs
        // at their limit are left out of the snapshot.
        for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
            String name = prioritBlockConfig.getThirdPartyName();
            if (!TextUtils.isEmpty(name)) {
                //每天限制展示次数
                if (prioritBlockConfig.getShowNumber() == 0
                        || ShowLimitHelper.getShowLimit("video" + name + "priorit").getImpression() < prioritBlockConfig.getShowNumber()) {
                    if (VideoFactory.getInstance().getCacheReady(name)) {
                        try {
                            jsonObject.put(name, "true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        temp.add(prioritBlockConfig);
                    } else {
                        try {
                            jsonObject.put(name, "false");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        // The snapshot is replaced even when no config is ready.
        platformMap = jsonObject.toString();
        if (temp.size() > 0) {
            try {
                // Sorts ascending by index, so the lowest index wins: indexes 2 and 1 return the
                // config with index 1. Collections.sort is stable, so equal indexes keep their
                // list order.
                Collections.sort(temp, new Comparator<ThirdPartyBlockInfo.PrioritBlockConfig>() {
                    @Override
                    public int compare(ThirdPartyBlockInfo.PrioritBlockConfig o1, ThirdPartyBlockInfo.PrioritBlockConfig o2) {
                        return o1.getIndex() > o2.getIndex() ? 1 : (o1.getIndex() == o2.getIndex() ? 0 : -1);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return temp.get(0);

        } else {
            return null;
        }
    }

    /**
     * Returns null unless the id is non-empty and all three maps are populated; it then gathers
     * the ready, under-limit sources of the block and makes a weighted pick among them.
     */
    @SuppressLint("LongLogTag")
    public ThirdPartyAppInfo choseLuckyPlatformNew(String ourBlockId) {
        //在有广告缓存的广告源中按概率选择
        if (TextUtils.isEmpty(ourBlockId)
                || null == mAppBlockInfoMap
                || mAppBlockInfoMap.isEmpty()
                || null == mThirdPartyBlockInfoMap
                || mThirdPartyBlockInfoMap.isEmpty()
                || null == mThirdPartyAppInfoMap
                || mThirdPartyAppInfoMap.isEmpty()) {
            return null;
        }
        List<ThirdPartyAppInfo> thirdPartyAppInfos = new ArrayList<>();
        //记录各广告源是否有缓存
        JSONObject jsonObject = new JSONObject();
        ThirdPartyBlockInfo blockInfo = mThirdPartyBlockInfoMap.get(ourBlockId);
        if (null != blockInfo) {
            if (null != blockInfo.getConfigs() && !blockInfo.getConfigs().isEmpty()) {
                for (ThirdPartyBlockInfo.BlockConfig config : blockInfo.getConfigs()) {
                    //当前广告源可以展示
                    if (config.getShowNumber() == 0
                            || ShowLimitHelper.getShowLimit("video" + config.getThirdPartyName()).getImpression() < config.getShowNumber()) {
                        //只将有缓存的第三方存贮
                        if (VideoFactory.getInstance().getCacheReady(config.getThirdPartyName())) {
                            // A ready config whose name is missing from the app info map is still
                            // recorded as "true" but cannot be chosen.
                            ThirdPartyAppInfo thirdPartyAppInfo = mThirdPartyAppInfoMap.get(config.getThirdPartyName());
                            if (null != thirdPartyAppInfo) {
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
                    }
                }
            } else {
                LogUtil.w(TAG, ourBlockId + " getConfigs is null");
            }


            ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdPartyBlockInfoMap.get(ourBlockId);
            List<ThirdPartyBlockInfo.BlockConfig> configs = thirdPartyBlockInfo.getConfigs();
            // The block's full config list is passed, and choseThirdPartyBlockConfig filters it by
            // the names gathered above. A lone config is returned directly, and that happens only
            // if it passed the checks, because the app info list is built from this block's
            // configs alone. Null configs leave that list empty, so the result is null.
            ThirdPartyBlockInfo.BlockConfig chosePlatformBlockConfig = choseThirdPartyBlockConfig(thirdPartyAppInfos, configs);
            if (null != chosePlatformBlockConfig) {
                //当前展示的第三方广告位下的配置信息
                ThirdPartyAppInfo luckyAppInfo = mThirdPartyAppInfoMap.get(chosePlatformBlockConfig.getThirdPartyName());
                if (null != luckyAppInfo && !TextUtils.isEmpty(luckyAppInfo.getThirdPartyName())) {
                    LogUtil.d(TAG, "choseThirdPartyPlatform：" + luckyAppInfo.getThirdPartyName());
                    // platformMap is updated only when a platform is returned; a failed pick
                    // leaves the previous snapshot.
                    platformMap = jsonObject.toString();
                    return luckyAppInfo;
                }

            }
        } else {
            LogUtil.w(TAG, ourBlockId + " not in blockinfo map ");
        }
        return null;
    }

    /**
     * Returns true as soon as one source of the block has a cached ad and is under its daily
     * limit, checking priority configs before regular ones.
     */
    public boolean getCacheReady(String ourBlockId) {
        if (TextUtils.isEmpty(ourBlockId)) {
            LogUtil.e(TAG, "blockid is null");

        } else if (null != mThirdPartyBlockInfoMap && !mThirdPartyBlockInfoMap.isEmpty()) {
            ThirdPartyBlockInfo blockInfo = mThirdPartyBlockInfoMap.get(ourBlockId);

            if (null != blockInfo) {
                List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = blockInfo.getPrioritConfig();
                // A ready priority config with a show number of 0, or with a counter below its
                // show number, returns true at once; a missing counter does not count as ready.
                if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                        String name = prioritBlockConfig.getThirdPartyName();
                        if (!TextUtils.isEmpty(name)) {
                            if (VideoFactory.getInstance().getCacheReady(name)) {
                                //每天限制展示次数
                                if (prioritBlockConfig.getShowNumber() == 0) {
                                    return true;
                                } else {
                                    ShowLimit showLimit = ShowLimitHelper
                                            .getShowLimit("video" + name + "priorit");
                                    if (showLimit != null && showLimit.getImpression() < prioritBlockConfig.getShowNumber()) {
                                        return true;
                                    }

                                }
                            }
                        }
                    }
                }

                int shownum = 0;

                List<ThirdPartyBlockInfo.BlockConfig> adConfigs = blockInfo.getConfigs();
                //判断当前广告位下面的广告配置信息是否存在
                if (null != adConfigs) {
                    if (adConfigs.isEmpty()) {
                        LogUtil.e(TAG, "blockId：" + ourBlockId + " doen't have ad config");
                        return false;
                    }
                } else {
                    LogUtil.e(TAG, "blockId：" + ourBlockId + " doen't have ad config");
                    return false;
                }
                //遍历所有的广告源查看是否都有广告缓存
                for (ThirdPartyBlockInfo.BlockConfig config : adConfigs) {
                    String name = config.getThirdPartyName();
                    if (!TextUtils.isEmpty(name)) {
                        if (VideoFactory.getInstance().getCacheReady(name)) {
                            if (config.getShowNumber() == 0) {
                                return true;
                            }
                            ShowLimit showLimit = ShowLimitHelper.getShowLimit("video" + name);
                            if (showLimit != null
                                    && showLimit.getImpression() < config.getShowNumber()) {
                                LogUtil.i(TAG, config.getThirdPartyName() + " is ready");
                                return true;
                            }
                            shownum++;
                        }
                    } else {
                        LogUtil.e(TAG, "blockId：" + ourBlockId + "  config Third name is null");
                    }
                }
                //所有广告源都有缓存但都已达到展示上限，需要上报
                if (shownum == adConfigs.size()) {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setBlockId(ourBlockId)
                            .setEventType("1706");
                    ReportHelper.getInstance().reportVideo(builder);
                    return false;
                } else {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setBlockId(ourBlockId)
                            .setEventType("1702");
                    ReportHelper.getInstance().reportVideo(builder);
                }

            } else {
                LogUtil.d(TAG, "blockInfomap doesn't have this gameBlockId");
            }
        } else {
            LogUtil.e(TAG, "blockInfoMap is null");
        }
        return false;
    }

    /**
     * Returns the snapshot from the last priority pick or successful weighted pick, or an empty
     * string if none has been recorded.
     */
    public String getReadyPlatforms() {
        return platformMap;
    }

}

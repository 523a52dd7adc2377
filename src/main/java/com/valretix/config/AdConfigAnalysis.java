/*
 * Keeps one config processor per ad type, or per block id for native ads, in a process-wide
 * singleton, and fills those processors with ad configuration. syncConfig reports a request event,
 * makes sure a processor exists, then asks HttpHelper for the config. A successful response goes
 * either to the aggregation path, which receives a map of parsed parts, or to the DSP path, which
 * receives the "AdData" JSON object. A failed or empty response falls back to a JSON string cached
 * in preferences and replays it through the same two paths. The processor map is shared state and
 * is not synchronized.
 */
package com.valretix.config;

import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.MacroReplace;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.properties.ClientProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告配置管理者
 */
public class AdConfigAnalysis {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AdConfigAnalysis sInstance;//单例对象

    private static final String TAG = "ValretixAds_AdConfigManager";//TAG

    /**
     * Keys are of two kinds: autoboxed Integer ad types for types 1, 2 and 4, and String block ids
     * for native ads. An Integer never equals a String, so a type number and a block id cannot
     * share an entry.
     */
    private HashMap<Object, ConfigProcessor> mProcessorMap = new HashMap<>();//配置解析map

    private AdConfigAnalysis() {
    }

    /**
     * 单例获取对象
     *
     * @return
     */
    public synchronized static AdConfigAnalysis getInstance() {
        // The method is synchronized, so only one instance is created even when callers race. The
        // map operations below have no such lock.
        if (sInstance == null) {
            sInstance = new AdConfigAnalysis();
        }
        return sInstance;
    }

    /**
     * 创建配置解析对象
     *
     * @param adType
     */
    public void createConfigManager(int adType, String ourBlockId) {
        // Returns early if a processor exists under either key. Repeated calls therefore keep the
        // first processor and any data already set on it.
        if (mProcessorMap.containsKey(adType) || mProcessorMap.containsKey(ourBlockId)) {
            return;
        }
        ConfigProcessor processor;
        // Types 1, 2 and 4 get one shared processor each. Any other non-native type creates
        // nothing, so later lookups for it return null.
        switch (adType) {
            case 1: // 视频
                processor = new VideoConfigManager();
                mProcessorMap.put(adType, processor);
                break;

            case 2: // 插屏
                processor = new InterstitialConfigManager();
                mProcessorMap.put(adType, processor);
                break;
            case 4: //开屏
                processor = new SplashConfigManager();
                mProcessorMap.put(adType, processor);
                break;

            case 5: // 原生
                // A null or empty block id creates no native processor, so getConfigProcessor
                // returns null for type 5 in that case.
                if (TextUtils.isEmpty(ourBlockId)) {
                    break;
                }
                NativeConfigManager nativeConfigManager = new NativeConfigManager();
                nativeConfigManager.setOurBlockId(ourBlockId);
                // Each block id gets its own manager. For example, block ids "a" and "b" produce
                // two separate NativeConfigManager entries, each holding its own config.
                mProcessorMap.put(ourBlockId, nativeConfigManager);
                break;

            default:
                break;
        }
    }

    /**
     * 获取对应类型的广告解析对象
     *
     * @param adType
     * @return
     */
    public ConfigProcessor getConfigProcessor(int adType, String ourBlockId) {
        ConfigProcessor configProcessor;
        // The lookup uses the same keying as createConfigManager: block id for type 5, boxed ad
        // type otherwise.
        if (adType == 5) {
            if (mProcessorMap.containsKey(ourBlockId)) {
                configProcessor = mProcessorMap.get(ourBlockId);
            } else {
                createConfigManager(adType, ourBlockId);
                configProcessor = mProcessorMap.get(ourBlockId);
            }
        } else {
            if (mProcessorMap.containsKey(adType)) {
                configProcessor = mProcessorMap.get(adType);
            } else {
                // Creating on demand can still leave the result null, for example for type 3,
                // because createConfigManager adds nothing for it.
                createConfigManager(adType, ourBlockId);
                configProcessor = mProcessorMap.get(adType);
            }
        }
        return configProcessor;
    }


    /**
     * 向服务端获取广告列表配置
     *
     * @param adType
     * @param adConfigRequestListener
     */
    public void syncConfig(int apiType, int adType, String appkey, String ourBlockId, String debugToolConfig, AdConfigRequestListener adConfigRequestListener) {
        // Order matters. The report is posted first, then the processor is created so the response
        // callback's lookup finds it, and the network request goes last.
        reportRequestConfig(apiType, adType, ourBlockId);
        createConfigManager(adType, ourBlockId);
        getConfig(apiType, adType, appkey, ourBlockId, debugToolConfig, adConfigRequestListener);
    }

    private void reportRequestConfig(int apiType, int adType, String ourBlockId) {
        // Only apiType 2 takes the aggregation path; every other value is treated as DSP. Only the
        // DSP report carries the block id and passes through AdxReportHelper.addExtraInfo.
        if (apiType == 2) {//聚合
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(adType)
                    .setEventType("01");
            ReportHelper.getInstance().postReport(builder);
        } else {//dsp
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(1)
                    .setAdType(adType)
                    .setBlockId(ourBlockId)
                    .setEventType("01");
            ReportHelper.getInstance().postReport(AdxReportHelper.addExtraInfo(adType, builder));
        }
    }

    /**
     * 拉取配置
     *
     * @param adType
     * @param adConfigRequestListener
     */
    private void getConfig(final int apiType, final int adType, String appkey, final String ourBlockId, final String debugToolConfig, final AdConfigRequestListener adConfigRequestListener) {
        // apiType, ourBlockId and the caller's listener are captured by the anonymous callback.
        // The adType parameter of each callback shadows the outer one.
        HttpHelper.getInstance().getConfig(apiType, adType, appkey, ourBlockId, debugToolConfig, new AdRequestStateListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(int adType, Map<String, Object> resultContent) {
                // An empty result is handled like a network failure, so it also goes through the
                // cached-config fallback below.
                if (resultContent.isEmpty()) {
                    onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                } else {
                    if (apiType == 2) {//聚合
                        setAggregationConfig(adType, ourBlockId, resultContent, adConfigRequestListener);
                    } else {//dsp
                        try {
                            // The DSP payload must be a JSONObject under "AdData". Any other type
                            // throws a ClassCastException, which is caught and turned into
                            // CONFIG_DATA_ERROR and then the cache fallback. A missing key yields
                            // null, and setDspConfig then does nothing, not even notify the
                            // listener.
                            setDspConfig(adType, ourBlockId, (JSONObject) resultContent.get("AdData"), adConfigRequestListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                        }
                    }
                }
            }

            @Override
            public void onRequestFailed(int adType, ValretixAdsError valretixAdsError) {
                LogUtil.i(TAG, "onRequestFailed:" + adType + " error:" + valretixAdsError);
                // If no cached string exists, the failure ends here and the listener is never
                // called.
                String jsonStr = getCacheConfig(apiType, adType, ourBlockId);
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (apiType == 2) {//聚合
                            // The cached aggregation JSON is raw text, so it is parsed into the
                            // same map shape the network success path delivers.
                            Map<String, Object> configMap = HttpHelper.parseMediationConfig(jsonObject);
                            setAggregationConfig(adType, ourBlockId, configMap, adConfigRequestListener);
                        } else {//dsp
                            setDspConfig(adType, ourBlockId, jsonObject, adConfigRequestListener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 读取缓存的配置信息
     *
     * @param adType
     */
    private String getCacheConfig(int apiType, int adType, String ourBlockId) {
        String jsonStr = "";
        // Cache keys are chosen per type, with DSP keys prefixed "dsp_" and native keys suffixed
        // with the block id. For example, a DSP native request for block "b1" reads
        // "dsp_native_data" followed by "b1". Splash (type 4) has no case here, so it gets "" and
        // no fallback.
        switch (adType) {
            case 1: // 视频
                if (apiType == 2) {
                    jsonStr = PrefUtil.getString("video_data");
                } else {
                    jsonStr = PrefUtil.getString("dsp_video_data");
                }
                break;

            case 2: // 插屏
                if (apiType == 2) {
                    jsonStr = PrefUtil.getString("interstitial_data");
                } else {
                    jsonStr = PrefUtil.getString("dsp_interstitial_data");
                }
                break;

            case 5: // 原生
                if (apiType == 2) {
                    jsonStr = PrefUtil.getString("native_data" + ourBlockId);
                } else {
                    jsonStr = PrefUtil.getString("dsp_native_data" + ourBlockId);
                }
                break;

            default:
                break;
        }
        return jsonStr;
    }


    /**
     * 设置聚合配置信息
     *
     * @param adType
     * @param configMap
     */
    @SuppressWarnings("unchecked")
    private void setAggregationConfig(int adType, String ourBlockId, Map<String, Object> configMap, AdConfigRequestListener adConfigRequestListener) {
        try {
            GlobalConfig globalConfig = null;
            List<AppBlockInfo> appBlockInfos = null;
            List<ThirdPartyAppInfo> thirdPartyAppInfos = null;
            List<ThirdPartyBlockInfo> thirdPartyBlockInfos = null;
            ServerInfo serverInfo = null;
            //取出数据
            if (configMap.get("globalConfig") != null) {
                globalConfig = (GlobalConfig) configMap.get("globalConfig");
            }
            if (configMap.get("appBlockIdList") != null) {
                appBlockInfos = ((List<AppBlockInfo>) configMap.get("appBlockIdList"));
            }
            if (configMap.get("thirdPartyAppInfo") != null) {
                thirdPartyAppInfos = ((List<ThirdPartyAppInfo>) configMap.get("thirdPartyAppInfo"));
            }
            if (configMap.get("thirdBlockList") != null) {
                thirdPartyBlockInfos = ((List<ThirdPartyBlockInfo>) configMap.get("thirdBlockList"));
            }
            if (configMap.get("serverInfo") != null) {
                serverInfo = ((ServerInfo) configMap.get("serverInfo"));
            }

            //设置数据到processor中
            ConfigProcessor configProcessor = getConfigProcessor(adType, ourBlockId);
            if (configProcessor != null) {
                // The update is all-or-nothing. If any part is missing, or any list is empty, only
                // an error is logged: the processor keeps its previous config and the listener is
                // not notified.
                if (globalConfig == null || appBlockInfos == null || appBlockInfos.isEmpty() || thirdPartyAppInfos == null
                        || thirdPartyAppInfos.isEmpty() || thirdPartyBlockInfos == null || thirdPartyBlockInfos.isEmpty() || serverInfo == null) {
                    LogUtil.e(TAG, "The aggregation config is incomplete.");
                } else {
                    configProcessor.setGlobalConfig(globalConfig);
                    configProcessor.setAppBlockInfos(appBlockInfos);
                    configProcessor.setThirdPartyAppInfos(thirdPartyAppInfos);
                    configProcessor.setThirdPartyBlockInfos(thirdPartyBlockInfos);
                    configProcessor.setServerInfo(serverInfo);
                    if (adConfigRequestListener != null) {
                        adConfigRequestListener.onFinished(ourBlockId);
                    }
                }
            } else {
                LogUtil.e(TAG, "aggr get configProcessor error!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "catch setAggregationConfig error, may be code error!!!");
        }
    }


    /**
     * 设置dsp配置信息
     *
     * @param adType
     * @param jsonObject
     */
    private void setDspConfig(int adType, String ourBlockId, JSONObject jsonObject, AdConfigRequestListener adConfigRequestListener) {
        if (jsonObject != null) {
            AdData adData = new AdData();
            // The JSON is decoded into AdData and macros are replaced in place before the
            // processor receives it. The processor therefore only ever sees substituted values.
            adData.decode(jsonObject);
            MacroReplace.replaceMacro(ClientProperties.getApplicationContext(), adData);//宏替换
            ConfigProcessor configProcessor = getConfigProcessor(adType, ourBlockId);
            if (configProcessor != null) {
                configProcessor.setAdData(adData);
            } else {
                LogUtil.e(TAG, "dsp get configProcessor error!!!");
            }
            // Unlike the aggregation path, the listener is notified whenever the JSON object was
            // non-null, even if no processor could be found to hold the data.
            if (adConfigRequestListener != null) {
                adConfigRequestListener.onFinished(ourBlockId);
            }
        }
    }

}

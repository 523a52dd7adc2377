/*
 * Builds a splash ad inside a container the caller passes in. The constructor checks its
 * arguments, empties or creates the splash file directory, adds a transparent child layout to the
 * container and then starts a config sync. Whichever comes first of the network response, the
 * network failure or a 3-second fallback that reads the cached strategy from preferences decides
 * the outcome, through the shared configSwitch flag. The chosen config feeds a
 * SplashMediationStrategy, which picks a platform and reports back through an inner
 * SplashAdListener that forwards to the caller's IValretixAdsListener. The host must forward
 * onResume, onPause and onDestroy so that the platform and the dismissal state follow the
 * activity.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.common.utils.ScreenUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.factory.SplashFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;
import com.valretix.properties.ClientProperties;
import com.valretix.strategy.SplashMediationStrategy;
import com.valretix.strategy.SplashStrategy;

import java.io.File;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏广告
 */

public final class ValretixSplashAd {

    private static final String TAG = "ValretixAds_ValretixSplashAd";

    // 开屏全局监听器
    private SplashAdListener mInnerSplashAdListener;
    // 外部传入的容器
    private ViewGroup mWindowContainer;
    // 上下文
    private Context mAppContext;
    // Activity引用 外部传入
    private Activity mActivity;
    // 父容器
    private ViewGroup mContainer;

    /**
     * Construction time in milliseconds, used only for the MobTest timing logs.
     */
    private long mStartTime;

    // 该Activity是否已经从不可见状态恢复
    private boolean ifActivityChangeToResume;
    /**
     * Results sent to the caller carry this ID for skip, dismiss and failure, while present and
     * click pass on the ID the platform reported.
     */
    private String mOurBlockId;
    /**
     * Assigned only when the SDK is initialized and the directory check passes, so it stays null
     * on both early-failure paths.
     */
    private IValretixAdsListener mValretixAdsListener;

    /**
     * First-wins flag shared by the fallback timer, the request success and the request failure:
     * whichever sees it false sets it and acts, and the others do nothing.
     */
    private boolean configSwitch = false;

    private boolean waitingOnRestart = false;

    /**
     * Created lazily by whichever config path wins, and later asked for the platform name by the
     * lifecycle methods.
     */
    private SplashStrategy mSplashPolicy;

    /**
     * 实例化开屏
     *
     * @param activity     Activity引用
     * @param container    容器
     * @param ourBlockId   代码位ID
     * @param adsListener  广告监听器
     */
    public ValretixSplashAd(Activity activity, ViewGroup container,
                         String ourBlockId, IValretixAdsListener adsListener) {
        LogUtil.i(TAG, "----------ValretixSplash init----------");
        mStartTime = System.currentTimeMillis();

        // Each argument check throws a RuntimeException, so a null activity or container or an
        // empty block ID is never reported through the listener.
        if (null != activity) {
            mAppContext = activity.getApplicationContext();
            mActivity = activity;
        } else {
            throw new RuntimeException("SplashAd param Activity can not be null");
        }

        if (null != container) {
            mWindowContainer = container;
        } else {
            throw new RuntimeException("SplashAd param container not be null");
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        } else {
            throw new RuntimeException("SplashAd param ourBlockId not be empty");
        }

        // These two failures go to the passed listener directly, because mValretixAdsListener is
        // not set yet, and in both cases no view is added and no config is requested.
        if (!ValretixAds.isInit()) {
            LogUtil.w(TAG, "ValretixAds SDK is not initialized");
            if (adsListener != null) {
                adsListener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "ValretixAds SDK is not initialized");
            }
        } else if (!checkSplashFilePath()) {
            LogUtil.e(TAG, "Splash file path have error because it may has not WRITE_EXTERNAL_STORAGE permission.");
            if (adsListener != null) {
                adsListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "Splash file path have error because it may has not WRITE_EXTERNAL_STORAGE permission.");
            }
        } else {
            mValretixAdsListener = adsListener;

            // The inner listener must exist before the sync, because the strategy and every later
            // failure report through it.
            initInnerListener();

            if (ValretixAdsConfig.DEV_MODE) {
                LogUtil.i(TAG, "验包模式开启");
                Date date = new Date(System.currentTimeMillis());
                String realTime = ClientProperties.sSimpleDateFormat.format(date);
                AcceptanceTools.getInstance().setInterfaceInfo(realTime + " ValretixSplashAd 初始化" + "\n\n");
            }

            // If the activity is already finishing, mContainer stays null and the strategy built
            // later gets that null.
            initView();

            AdConfigAnalysis.getInstance().createConfigManager(4, null);

            reportEvent("15");

            Log.e("MobTest", "SplashAd 初始化时间: " + (System.currentTimeMillis() - mStartTime) + "ms");
            //同步Splash开屏配置
            syncSplashConfig();
        }
    }

     /**
     * 上报开屏事件
     *
     * @param eventType 上报事件类型
     */
    private void reportEvent(String eventType) {
        // The event code is passed to ReportHelper as is: "15" at construction and "01" just
        // before the config request.
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType(eventType);
        ReportHelper.getInstance().reportSplash(builder);
    }

    /**
     * 检查开屏文件目录：不存在则创建，存在则清空其中的文件
     */
    private static boolean checkSplashFilePath() {
        // Returns true when the directory already existed or mkdirs created it, while any
        // exception leaves false, which makes the constructor report INTERNAL_ERROR.
        boolean result = false;
        try {
            File filePath = new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH);
            if (!filePath.exists()) {
                result = filePath.mkdirs();
            } else {
                // Only entries directly inside the directory are deleted and the result of delete
                // is ignored, so a non-empty subdirectory stays and the check still returns true.
                File[] files = filePath.listFiles();
                if (null != files) {
                    for (File file : files) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 初始化内部监听
     */
    private void initInnerListener() {
        // Adapts strategy callbacks to the caller's listener, each guarded against a null caller
        // listener, and onAdsReady is not forwarded.
        mInnerSplashAdListener = new SplashAdListener() {

            @Override
            public void onAdsReady(String blockId) {
            }

            @Override
            public void onAdsPresent(String blockId) {
                // 展示回调
                if (null != mValretixAdsListener) {
                    mValretixAdsListener.onAdsPresent(blockId);
                }
            }

            // userTime is not used, and a skip is forwarded as a dismissal with SKIPPED.
            @Override
            public void onAdSkip(long userTime) {
                if (null != mValretixAdsListener) {
                    mValretixAdsListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.SKIPPED);
                }
            }

            @Override
            public void onAdsClick(String blockId) {
                if (null != mValretixAdsListener) {
                    mValretixAdsListener.onAdsClick(blockId);
                }
            }

            // The result argument is ignored. While the flag is true a dismissal is forwarded as
            // COMPLETED, unless the activity is finishing. While the flag is false, as after
            // onPause, it only sets the flag; the next onResume sees true and calls this method
            // again, which then forwards COMPLETED.
            @Override
            public void onAdsDismissed(String blockId, ValretixAds.FinishState result) {
                if (ifActivityChangeToResume) {
                    if (null != mActivity && !mActivity.isFinishing()) {
                        if (null != mValretixAdsListener) {
                            // 默认是完成
                            mValretixAdsListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                        }
                    }
                } else {
                    ifActivityChangeToResume = true;
                }
            }

            // Any error code is replaced by INTERNAL_ERROR and only the message is kept, and
            // nothing is forwarded once the activity is finishing.
            @Override
            public void onAdsFailure(String blockId, ValretixAdsError error, String message) {
                if (null != mActivity && !mActivity.isFinishing()) {
                    if (null != mValretixAdsListener) {
                        mValretixAdsListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, message);
                    }
                }
            }
        };
    }

    /**
     * 初始化控件
     */
    private void initView() {
        if (null != mActivity && !mActivity.isFinishing()) {
            int displayWidth = ScreenUtil.getScreenWidth(mAppContext);
            int displayHeight = ScreenUtil.getScreenHeight(mAppContext);

            mContainer = new RelativeLayout(mActivity);
            mContainer.setBackgroundColor(Color.TRANSPARENT);
            // 子布局界面大小的配置
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Takes 1080/1280 of the screen height across the full width, so a 1920-pixel-high
            // screen gives 1620 pixels; the explicit width replaces MATCH_PARENT.
            layoutParams.height = (int) (1080.0F * displayHeight / 1280.0F);
            layoutParams.width = displayWidth;
            mWindowContainer.addView(mContainer, layoutParams);
        }
    }

    /**
     * 初始化缓存数据（有新的策略规则更新策略信息）
     */
    private void initCacheData() {
        // Ends in one of three failures (no cache, expired cache, bad JSON) or hands the cached
        // strategy to initProvider.
        PrefUtil.getInstance(mAppContext, "ValretixAds");
        String dataCacheStr = PrefUtil.getString("splash_data");
        // 1 缓存中是否有策略
        if (TextUtils.isEmpty(dataCacheStr)) {
            LogUtil.w(TAG, "There was no splash config can be used.");
            if (null != mInnerSplashAdListener) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.SPLASH_CONFIG_ERROR,
                        "There was no splash config can be used.");
            }
        } else {
            String globalConfigCache = PrefUtil.getString("splash_global_config");
            try {
                // A stored value of 0 skips the age check, so the cache is used whatever its age.
                long lastUpdateTimestamp = PrefUtil.getLong("lastUpdateTimestamp");
                // The default lifetime is 1,800,000 ms, and a cached global config replaces it.
                long lifeCycle = 30L * 60L * 1000L;
                if (!TextUtils.isEmpty(globalConfigCache)) {
                    GlobalConfig globalConfig = new GlobalConfig();
                    JSONObject jsonObject = new JSONObject(globalConfigCache);
                    globalConfig.decode(jsonObject);
                    lifeCycle = globalConfig.getLifeCycle();
                }
                long overTime = System.currentTimeMillis() - lastUpdateTimestamp;
                LogUtil.d(TAG, "overTime-->" + overTime);
                LogUtil.d(TAG, "lastUpdateTimestamp-->" + lastUpdateTimestamp);
                // With the default, 1,860,000 ms elapsed is more than 1,800,000, so the cache is
                // rejected as SPLASH_CONFIG_TIMEOUT instead of shown.
                if ((lastUpdateTimestamp != 0) && (overTime > lifeCycle)) {
                    LogUtil.w(TAG, "It need sync config because the config over lifecycle.");
                    if (null != mInnerSplashAdListener) {
                        mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.SPLASH_CONFIG_TIMEOUT,
                                "It need sync config because the config over lifecycle.");
                    }
                } else {
                    // 2 有策略-使用上次的策略开始解析并使用
                    initProvider(dataCacheStr);
                }
            } catch (JSONException e) {
                // A global config that fails to parse also blocks the strategy cache, even if that
                // cache would parse.
                e.printStackTrace();
                if (null != mInnerSplashAdListener) {
                    mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                            "Splash config parse error.");
                }
            }
        }
    }

    /**
     * 根据策略信息，开始处理
     *
     * @param dataCacheStr 策略信息
     */
    private void initProvider(String dataCacheStr) {
        try {
            // The strategy is built with mContainer and the inner listener, so its results go back
            // through the adapter from initInnerListener.
            if (null == mSplashPolicy) {
                mSplashPolicy = new SplashMediationStrategy(mActivity, mContainer, ClientProperties.getAppKey(),
                        mOurBlockId, mInnerSplashAdListener);
            }
            if (!TextUtils.isEmpty(dataCacheStr)) {
                // HttpHelper.parseMediationConfig turns the cached JSON into the kind of map the
                // success path passes straight to parseData.
                JSONObject jsonObject = new JSONObject(dataCacheStr);
                // 平台配置，一一对应
                mSplashPolicy.parseData(HttpHelper.parseMediationConfig(jsonObject));
                // 选择平台，开始渲染
                mSplashPolicy.chosePlatformAndShow(null);
            } else if (null != mInnerSplashAdListener) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.SPLASH_CONFIG_ERROR,
                        "Splash config is empty or null.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (null != mInnerSplashAdListener) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "Splash config parse error.");
            }
        }
    }

    /**
     * 同步Splash开屏配置
     */
    private void syncSplashConfig() {

        // 保底方案：3秒内未同步到配置时，把缓存的策略读出来使用
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 3000 ms later on the Looper of the constructing thread. The runnable is not
                // removed when the request answers first; it then finds the flag set and returns.
                if (!configSwitch) {
                    configSwitch = true;
                    // 读缓存中的策略使用
                    LogUtil.i(TAG, "Read the config from the cache");
                    initCacheData();
                }
            }
        }, 3000);

        reportEvent("01");
        // Measures only the request round trip, while the MobTest log counts from construction.
        final long startTime = System.currentTimeMillis();

        HttpHelper.getInstance().getConfig(2, 4, ClientProperties.getAppKey(), mOurBlockId, null, new AdRequestStateListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(int adType, Map<String, Object> adsPlatformDatasMap) {
                Log.e("MobTest", "SplashAd 同步配置时间: " + (System.currentTimeMillis() - mStartTime) + "ms");

                // Winning here also stops the cache fallback, so an empty map ends in a failure
                // and never falls back to the cache.
                if (!configSwitch) {
                    configSwitch = true;
                    long endTime = System.currentTimeMillis();
                    LogUtil.d(TAG, "sync config time-->" + (endTime - startTime));
                    if (null == adsPlatformDatasMap || adsPlatformDatasMap.isEmpty()) {
                        if (null != mInnerSplashAdListener) {
                            mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                                    "Splash config request returned empty.");
                        }
                    } else {
                        // Same lazy creation as initProvider, and only one path gets this far
                        // because configSwitch lets a single winner through.
                        if (mSplashPolicy == null) {
                            mSplashPolicy = new SplashMediationStrategy(mActivity, mContainer, ClientProperties.getAppKey(),
                                    mOurBlockId, mInnerSplashAdListener);
                        }
                        // 平台配置，一一对应
                        mSplashPolicy.parseData(adsPlatformDatasMap);
                        // 选择平台，开始渲染
                        mSplashPolicy.chosePlatformAndShow(null);
                    }
                } else {
                    LogUtil.w(TAG, "Sync config success, timeout, the result is discarded.");
                }
            }

            @Override
            public void onRequestFailed(int adType, ValretixAdsError error) {
                // A failed request also sets the flag, so the pending fallback will not read the
                // cache afterwards and the failure is final. After the fallback has fired, the
                // cached strategy has answered and the failure is dropped.
                if (configSwitch) {
                    LogUtil.w(TAG, "Sync config failed, timeout, the result is discarded.");
                    return;
                }
                configSwitch = true;
                if (null != mInnerSplashAdListener) {
                    // The HTTP error is not passed on, so the caller sees INTERNAL_ERROR with a
                    // fixed message.
                    mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Http onRequestFailed");
                }
            }
        });
    }

    // 获取当前开屏平台名
    public String getPlatformName() {
        // Stays empty until a strategy exists, after which the name keys the platform lookup in
        // SplashFactory.
        String platformName = "";
        if (mSplashPolicy != null && mSplashPolicy instanceof SplashMediationStrategy) {
            platformName = ((SplashMediationStrategy)mSplashPolicy).getPlatformName();
        }
        return  platformName;
    }

    public void onRestart() {
        String platformName = getPlatformName();
        // Only the name "Adview" sets waitingOnRestart, and before any strategy exists the name is
        // empty, so nothing changes.
        if ("Adview".equals(platformName)) {
            waitingOnRestart = true;
        }
    }

    public void onResume() {
        LogUtil.d(TAG, "onResume");
        // 从不可见状态恢复时按跳过处理
        if (ifActivityChangeToResume && null != mInnerSplashAdListener) {
            mInnerSplashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.SKIPPED);
        }
        // Set after the check, so the first resume forwards nothing and marks the activity as
        // visible for later dismissals.
        ifActivityChangeToResume = true;

        if (mSplashPolicy != null && mSplashPolicy instanceof SplashMediationStrategy) {
            String platformName = ((SplashMediationStrategy)mSplashPolicy).getPlatformName();
            // The platform is looked up by name on each call, and a null from SplashFactory just
            // skips the forward.
            BaseSplashPlatform baseSplashPlatform = SplashFactory.getPlatform(platformName);
            if (baseSplashPlatform != null) {
                baseSplashPlatform.onResume();
            }
        }
    }

    public void onPause() {
        LogUtil.d(TAG, "onPause");
        // Cleared so that a dismissal arriving while paused waits for the next onResume instead of
        // being forwarded.
        ifActivityChangeToResume = false;

        if (mSplashPolicy != null && mSplashPolicy instanceof SplashMediationStrategy) {
            String platformName = ((SplashMediationStrategy)mSplashPolicy).getPlatformName();
            BaseSplashPlatform baseSplashPlatform = SplashFactory.getPlatform(platformName);
            if (baseSplashPlatform != null) {
                baseSplashPlatform.onPause();
            }
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        // The instanceof check also rejects a null strategy, so destroying before any config
        // arrived does nothing.
        if (mSplashPolicy instanceof SplashMediationStrategy) {
            String platformName = ((SplashMediationStrategy)mSplashPolicy).getPlatformName();
            BaseSplashPlatform baseSplashPlatform = SplashFactory.getPlatform(platformName);
            if (baseSplashPlatform != null) {
                baseSplashPlatform.onDestory();
            }
        }
    }
}

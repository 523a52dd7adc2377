/*
 * Manages native ads for one Activity: the constructor registers the instance in
 * ClientProperties.sdkMap under "native", marks it initialized and requests ad config for every
 * block id. Each finished config request reports an event and calls downloadAd, which preloads ads
 * through platform objects from NativeFactory, choosing the not-ready priority entries first and
 * otherwise the normal ones. getNativeAdBeanPro passes network, allow and impression checks, then
 * returns a cached bean for the priority platform or for a platform picked by choseLuckyPlatform,
 * and re-syncs config when both miss. Exposure, click and close hand the bean to the platform
 * found by its block id and platform name. All block ids share the one NativeConfigManager cached
 * in mNativeConfigManager.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.NativeConfigManager;
import com.valretix.factory.NativeFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.nativead.BaseNativePlatform;
import com.valretix.properties.ClientProperties;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 互动广告接口
 *
 */
public class ValretixNativeAd {
	private static final String TAG = "ValretixAds_ValretixNativeAd";
	/**
	 * Download type tags passed from downloadAd down to the preload listener, where PRIORIT
	 * selects the "priorit" show-limit key.
	 */
	private static final int PRIORIT = 1;
	private static final int NORMAL = 2;
	private Activity mActivity;
	// 保存我方的blockId
	private List<String> mOurBlockIds;
	// 检查appid和blockid合法性
	private String adsList = "";
	// 是否初始化
	private boolean isInit = false;
	// 重连机制
	private int retry = 0;
	// 广告配置管理器
	private NativeConfigManager mNativeConfigManager;
	// 表明context
	private Context mContext;

	/**
	 * 构造方法
	 * 
	 * @param activity
	 * @param our_block_id
	 */
	public ValretixNativeAd(Activity activity, List<String> our_block_id) {
        LogUtil.i("ValretixAds_PRODUCT_INFO", "version:3.11.0 productName:ValretixNativeAd");
		LogUtil.i(TAG, "----------ValretixNativeAd init----------");
		// Without the shared SDK the constructor stops here, so isInit stays false and every
		// public method returns early.
		if (!ValretixAds.isInit()) {
			LogUtil.e(TAG, "ValretixAds is not initialized");
			return;
		}
		// 判断MobgiNativeAd模块是否被初始化
		if (ClientProperties.sdkMap.containsKey("native")) {
			// Only the first instance is registered; a later one stops here with isInit false, so
			// its calls all return early.
			LogUtil.w(TAG, "Native AD module already be initialized.");
			return;
		}
		// 记录模块初始化
		ClientProperties.sdkMap.put("native", this);
		// Registration under "native" has already happened at this point, so a call that fails the
		// activity or block-id checks below still stops any later instance from initializing.
		if (ValretixAdsConfig.DEV_MODE) {
			Date date = new Date(System.currentTimeMillis());
			String realTime = ClientProperties.sSimpleDateFormat.format(date);
			AcceptanceTools.getInstance().setInterfaceInfo(
					realTime + " ValretixNativeAd 初始化" + "\n\n");
		}
		// 初始化
		if (activity == null) {
			// 中断
			LogUtil.e(TAG, "activity is empty!");
			return;
		}
		if (our_block_id == null || our_block_id.size() < 1) {
			// 中断
			LogUtil.e(TAG, "ourBlockIds is empty!");
			return;
		}
		if (isInit) {
			// 中断
			LogUtil.w(TAG, "Please init once!");
			return;
		}
		this.mActivity = activity;
		// mContext is the application context, used for network checks and SharedPreferences;
		// mActivity is what the platforms get for preload and show.
		this.mContext = ClientProperties.getApplicationContext();
		this.mOurBlockIds = our_block_id;
		// 检查合法性
		adsList = NativeFactory.judgeThirdPartyPlatform();
		// initModule sets isInit and reports event "15"; syncConfig then requests config per block
		// id, and each finished request leads to downloadAd for that id.
		initModule();
		syncConfig(mOurBlockIds);
	}

	/**
	 * 获得模块是否初始化成功的接口
	 * @return
	 */
	public boolean getInitSuccess() {
		// True only when the constructor passed all of its checks.
		return isInit;
	}
	
	/**
	 * 供外部调用的获取广告接口
	 * 
	 * @param our_block_id 我方的blockId
	 * @return 成功返回NativeAdBeanPro，失败返回null
	 */
	public NativeAdBeanPro getNativeAdBeanPro(String our_block_id) {
		LogUtil.i(TAG, "----------ValretixNativeAd getNativeAdBeanPro----------");
		if (!ValretixAds.isInit()) {
			LogUtil.e(TAG, "ValretixAds is not initialized");
			return null;
		}
		if (!isInit) {
			LogUtil.e(TAG, "ValretixNativeAd is not initialized");
			return null;
		}
		if (TextUtils.isEmpty(our_block_id) || mContext == null) {
			// 中断
			LogUtil.e(TAG, "ourBlockId is empty or context is null.");
			return null;
		}
		if (ValretixAdsConfig.DEV_MODE) {
			Date date = new Date(System.currentTimeMillis());
			String realTime = ClientProperties.sSimpleDateFormat.format(date);
			AcceptanceTools.getInstance().setInterfaceInfo(
					realTime + " ValretixNativeAd getNativeAdBeanPro: " + our_block_id + "\n\n");
		}
		// When offline, event "1703" is reported and null is returned before any config is read.
		if (!ContextUtil.isNetworkConnected(mContext)) {
			LogUtil.w(TAG, "getNativeAdBeanPro: [network connection failed.]");
			ReportHelper.Builder builder = new ReportHelper.Builder()
					.setBlockId(our_block_id)
					.setEventType("1703");
			ReportHelper.getInstance().reportNative(builder);
			return null;
		}
		// getConfigProcessor returns the same cached manager on each later call, so the repeated
		// calls below all use one object.
		if (getConfigProcessor(our_block_id) == null) {
			LogUtil.w(TAG, "getNativeAdBeanPro: [getConfigProcessor return null.]");
			return null;
		}
		// The block must be allowed by config and must pass impressionLimit; either returning
		// false ends the call with null and no re-sync.
		if (!getConfigProcessor(our_block_id).judgeBlockIsAllow(
				our_block_id)) {
			LogUtil.w(TAG, "getNativeAdBeanPro: [judgeBlockIsAllow return false.]");
			return null;
		}
		// 判断展示频次
		if (!getConfigProcessor(our_block_id).impressionLimit(our_block_id)) {
			LogUtil.w(TAG, "getNativeAdBeanPro: [judge block show limit not pass.]");
			return null;
		}
		Map<String, ThirdPartyBlockInfo> thirdBlockInfoMap = getConfigProcessor(our_block_id)
				.getThirdPartyBlockInfos();
		ThirdPartyBlockInfo thirdBlockInfo = thirdBlockInfoMap
				.get(our_block_id);
		// First stage: the priority config chosen for this block names a platform, and that
		// platform's cached bean is returned if present; any miss falls through to the second
		// stage.
		if (thirdBlockInfo != null) {
			ThirdPartyBlockInfo.PrioritBlockConfig priorityConfig = getConfigProcessor(
					our_block_id).chosePrioritBlockConfig(our_block_id,
					thirdBlockInfo.getPrioritConfig());
			if (priorityConfig != null) {
				NativeAdBeanPro bean = NativeCacheManager.getInstance()
						.getNativeCache(our_block_id,
								priorityConfig.getThirdPartyName());
				// postCacheReady reports event "1700" only when a bean is actually handed out.
				if (bean != null) {
					LogUtil.d(TAG,
							"getNativeAdBeanPro: " + bean.platformName + " blockId:"
									+ our_block_id);
					// 展示统计上报
					postCacheReady(our_block_id);
					return bean;
				} else {
					LogUtil.w(TAG, "getNativeAdBeanPro: [getNativeCache return null.]");
				}
			} else {
				LogUtil.w(TAG, "getNativeAdBeanPro: [prior block config is null.]");
			}
		} else {
			LogUtil.w(TAG,
					"getNativeAdBeanPro: [choose prior block config, the return is null.]");
		}
		// 从平台间的竞争中挑出一个
		LogUtil.i(TAG, "getNativeAdBeanPro: [choose lucky platform.]");
		// Second stage: choseLuckyPlatform picks a platform from the config and its cached bean is
		// looked up the same way.
		ThirdPartyAppInfo appInfo = getConfigProcessor(our_block_id)
				.choseLuckyPlatform(our_block_id);
		if (appInfo != null) {
			NativeAdBeanPro bean = NativeCacheManager.getInstance()
					.getNativeCache(our_block_id, appInfo.getThirdPartyName());
			if (bean != null) {
				LogUtil.d(TAG,
						"getNativeAdBeanPro: " + bean.platformName + " blockId:"
								+ our_block_id);
				// 展示统计上报
				postCacheReady(our_block_id);
				return bean;
			} else {
				LogUtil.w(TAG, "getNativeAdBeanPro: [getNativeCache return null.]");
			}
		} else {
			LogUtil.w(TAG,
					"getNativeAdBeanPro: [choose lucky platform, the return info is null.]");
		}
		// Both stages missed, so a new config request starts; its completion runs downloadAd,
		// which may fill the cache for a later call. For example, a block with no priority info
		// and no cached bean for the chosen platform ends here with null.
		syncConfig(our_block_id);
		return null;
	}
	
	/**
	 * 取到可用广告缓存时的统计上报
	 */
	private void postCacheReady(String our_block_id) {
		// Event "1700" tied to the block id marks that a cached ad was returned.
		ReportHelper.Builder builder = new ReportHelper.Builder()
			.setBlockId(our_block_id)
			.setEventType("1700");
		ReportHelper.getInstance().reportNative(builder);
	}
	
	/**
	 * 显示广告
	 *
	 * @param adContainer Valretix SDK用于显示广告的容器
	 * @param adBean getNativeAdBeanPro时获取到的有效广告对象
	 */
	@Deprecated
	public void onAdExposure(View adContainer, NativeAdBeanPro adBean) {
		if (!ValretixAds.isInit()) {
			LogUtil.e(TAG, "ValretixAds is not initialized");
			return;
		}
		if (!isInit) {
			LogUtil.e(TAG, "ValretixNativeAd is not initialized");
			return;
		}
		if (adBean == null) {
			LogUtil.e(TAG, "nativeAdBeanPro is null");
			return;
		}
		LogUtil.i(TAG, "ValretixNativeAd onAdExposure:" + adBean.platformName + " blockId:" + adBean.ourBlockId);
		if (ValretixAdsConfig.DEV_MODE) {
			Date date = new Date(System.currentTimeMillis());
			String realTime = ClientProperties.sSimpleDateFormat.format(date);
			AcceptanceTools.getInstance().setInterfaceInfo(
					realTime + " ValretixNativeAd onAdExposure: " + adBean.ourBlockId + "\n\n");
		}
		// The platform is looked up by the bean's own block id and platform name; if none exists
		// nothing is shown, but config is still re-synced below.
		BaseNativePlatform currentPlatform = NativeFactory.getPlatform(
				adBean.ourBlockId, adBean.platformName);
		if (currentPlatform != null) {
			currentPlatform.show(mActivity, adBean, adContainer);
		}
		syncConfig(adBean.ourBlockId);
	}

	/**
	 * 显示广告
	 *
	 * @param adContainer Valretix SDK用于显示广告的容器
	 * @param adBean getNativeAdBeanPro时获取到的有效广告对象
	 */
	public void onAdExposure(ViewGroup adContainer, NativeAdBeanPro adBean) {
		// Same flow as the View overload; Java picks this one when the caller's argument has the
		// static type ViewGroup.
		if (!ValretixAds.isInit()) {
			LogUtil.e(TAG, "ValretixAds is not initialized");
			return;
		}
		if (!isInit) {
			LogUtil.e(TAG, "ValretixNativeAd is not initialized");
			return;
		}
		if (adBean == null) {
			LogUtil.e(TAG, "nativeAdBeanPro is null");
			return;
		}
		LogUtil.i(TAG, "ValretixNativeAd onAdExposure:" + adBean.platformName + " blockId:" + adBean.ourBlockId);
		if (ValretixAdsConfig.DEV_MODE) {
			Date date = new Date(System.currentTimeMillis());
			String realTime = ClientProperties.sSimpleDateFormat.format(date);
			AcceptanceTools.getInstance().setInterfaceInfo(
					realTime + " ValretixNativeAd onAdExposure: " + adBean.ourBlockId + "\n\n");
		}
		BaseNativePlatform currentPlatform = NativeFactory.getPlatform(
				adBean.ourBlockId, adBean.platformName);
		if (currentPlatform != null) {
			currentPlatform.show(mActivity, adBean, adContainer);
		}
		// Each exposure starts a new config request, which again ends in downloadAd to refill the
		// cache for this block.
		syncConfig(adBean.ourBlockId);
	}
	
	/**
	 * 用户广告被点击时的回调
	 * 
	 * @param adContainer
	 * @param adBean
	 */
	public void onAdClick(View adContainer,
			NativeAdBeanPro adBean) {
		if (!ValretixAds.isInit()) {
			LogUtil.e(TAG, "ValretixAds is not initialized");
			return;
		}
		if (!isInit) {
			LogUtil.e(TAG, "ValretixNativeAd is not initialized");
			return;
		}
		if (adBean == null) {
			LogUtil.e(TAG, "nativeAdBeanPro is null");
			return;
		}
		LogUtil.i(TAG, "ValretixNativeAd onAdClick:" + adBean.platformName + " blockId:" + adBean.ourBlockId);
		if (ValretixAdsConfig.DEV_MODE) {
			Date date = new Date(System.currentTimeMillis());
			String realTime = ClientProperties.sSimpleDateFormat.format(date);
			AcceptanceTools.getInstance().setInterfaceInfo(
					realTime + " ValretixNativeAd onAdClick: " + adBean.ourBlockId + "\n\n");
		}
		// Unlike exposure, a click only forwards to the platform and starts no config request.
		BaseNativePlatform currentPlatform = NativeFactory.getPlatform(
				adBean.ourBlockId, adBean.platformName);
		if (currentPlatform != null) {
			currentPlatform.click(adContainer, adBean);
		}
	}
	

	/**
	 * 广告被关闭时的回调
	 * 
	 * @param adContainer
	 * @param adBean
	 */
	public void onAdClose(View adContainer,
			NativeAdBeanPro adBean) {
		if (!ValretixAds.isInit()) {
			LogUtil.e(TAG, "ValretixAds is not initialized");
			return;
		}
		if (!isInit) {
			LogUtil.e(TAG, "ValretixNativeAd is not initialized");
			return;
		}
		if (adBean == null) {
			LogUtil.e(TAG, "nativeAdBeanPro is null");
			return;
		}
		LogUtil.i(TAG, "ValretixNativeAd onAdClose:" + adBean.platformName + " blockId:" + adBean.ourBlockId);
		if (ValretixAdsConfig.DEV_MODE) {
			Date date = new Date(System.currentTimeMillis());
			String realTime = ClientProperties.sSimpleDateFormat.format(date);
			AcceptanceTools.getInstance().setInterfaceInfo(
					realTime + " ValretixNativeAd onAdClose: " + adBean.ourBlockId + "\n\n");
		}
		BaseNativePlatform currentPlatform = NativeFactory.getPlatform(
				adBean.ourBlockId, adBean.platformName);
		if (currentPlatform != null) {
			// Close unbinds the ad from its container through the platform; no report or re-sync
			// follows here.
			currentPlatform.unbindView(adContainer, adBean);
		}
	}

	/**
	 * 下载配置信息
	 * @param our_block_ids
	 */
	private void syncConfig(List<String> our_block_ids) {
		// The list must be non-null; the constructor only calls this after checking that the list
		// has at least one entry.
		for (String ourBlockId : our_block_ids) {
			syncConfig(ourBlockId);
		}
	}

	/**
	 * 下载配置信息
	 * @param our_block_id
	 */
	private void syncConfig(String our_block_id) {
		// A new listener is made per request; onFinished uses the block id given by the callback,
		// reports event "02" and starts downloadAd for it.
		AdConfigRequestListener listener = new AdConfigRequestListener() {
			// 配置请求结束
			@Override
			public void onFinished(String our_block_id) {
				// 数据上报：开始缓存广告
				ReportHelper.Builder builder = new ReportHelper.Builder()
						.setEventType("02")
						.setBlockId(our_block_id);
				ReportHelper.getInstance().reportNative(builder);
				downloadAd(our_block_id);
			}
		};
		// The 5 here is the same value getConfigProcessor passes when fetching the native config
		// manager.
		AdConfigAnalysis.getInstance().syncConfig(2, 5,
				ClientProperties.getAppKey(),
				our_block_id, adsList, listener);
	}

	/**
	 * 下载广告
	 * @param our_block_id
	 */
	private void downloadAd(String our_block_id) {
		// Stops when the stored global config forbids preloading on the current network.
		if (!checkGlobalEnv(our_block_id)) {
			return;
		}
		// 开始准备下载数据
		NativeConfigManager configManager = getConfigProcessor(
				our_block_id);
		if (configManager != null) {
			Map<String, ThirdPartyAppInfo> appInfos = configManager
					.getThirdPartyAppInfo();
			if (appInfos != null && !appInfos.isEmpty()) {
				// 下载自主策略优先的block的广告
				List<PrioritPlatformBean> prioritPlatformList = configManager
						.getNotReadyPriorit();
				// Not-ready priority entries are downloaded while retry is at most 3; retry starts
				// at 0. Normal entries are only downloaded when the priority list is empty or
				// retry is above 3, so a block with both kinds pending gets its priority ads
				// first.
				if (!prioritPlatformList.isEmpty()
						&& retry <= 3) {
					for (PrioritPlatformBean bean : prioritPlatformList) {
						for (ThirdPartyBlockInfo.PrioritBlockConfig config : bean.getList()) {
							// Null configs are skipped; each remaining one names the platform and
							// its block id to preload.
							if (config != null) {
								String thirdName = config.getThirdPartyName();
								String thirdBlockId = config.getThirdPartyBlockId();
								// appInfos.get may return null for a name missing from the map;
								// downloadAdResource then skips it.
								downloadAdResource(appInfos.get(thirdName), thirdBlockId,
										bean.getOurBlockId(), PRIORIT);
							}
						}
					}
				} else {
					// 下载静态策略优先的block的广告
					List<NormalPlatformBean> normalPlatformList = configManager
							.getNotReadyNormal();
					if (!normalPlatformList.isEmpty()) {
						for (NormalPlatformBean bean : normalPlatformList) {
							for (ThirdPartyBlockInfo.BlockConfig config : bean.getList()) {
								if (config != null) {
									String thirdName = config.getThirdPartyName();
									String thirdBlockId = config.getThirdBlockId();
									downloadAdResource(appInfos.get(thirdName), thirdBlockId,
											bean.getOurBlockId(), NORMAL);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 下载原生广告资源
	 * @param appInfo	
	 * @param thirdBlockId
	 * @param ourBlockId
	 * @param type	自定义属性，用于区分是否是优先策略的广告下载（1为优先策略的广告下载）
	 */
	private void downloadAdResource(ThirdPartyAppInfo appInfo,
			String thirdBlockId, String ourBlockId, final int type) {
		// Preload needs both a config manager and its app info, and the platform's own app info;
		// without any of them the request is dropped.
		if ((getConfigProcessor(ourBlockId) == null || getConfigProcessor(
				ourBlockId).getThirdPartyAppInfo() == null) || appInfo == null) {
			return;
		}
		// A platform already registered for this block and name is reused; otherwise one is
		// created, and a null result from both means no preload.
		BaseNativePlatform platform = NativeFactory.getPlatform(
				ourBlockId, appInfo.getThirdPartyName());
		if (platform == null) {
			platform = NativeFactory.createPlatform(ourBlockId,
					appInfo.getThirdPartyName());
		}
		// Status stays 0 when there is no platform; with a platform, any status other than 1 or 2,
		// including 0, leads to a preload.
		int statusCode = 0;
		if (platform != null) {
			statusCode = platform.getStatusCode(ourBlockId);
			if (statusCode != 1
					&& statusCode != 2) { // 状态为1或2时不再请求广告
				platformPreload(platform, appInfo.getThirdPartyAppkey(),
						thirdBlockId, ourBlockId, appInfo.getThirdPartyAppsecret(), type);
			}
		}
	}
	
	/**
	 * 向广告平台Android SDK请求广告资源
	 * @param platform	广告平台拓展
	 * @param appkey	广告平台appkey
	 * @param thirdBlockId	广告平台blockId
	 * @param ourBlockId	我方blockId
	 * @param appSecret	广告平台appSecrect
	 * @param type	自定义属性，用于区分是否是优先策略的广告下载（1为优先策略的广告下载）
	 */
	private void platformPreload(BaseNativePlatform platform, String appkey,
			String thirdBlockId, String ourBlockId, String appSecret, final int type) {
		// The listener only logs, except onAdShow, which updates the show-limit counters.
		platform.preload(mActivity, appkey,
				thirdBlockId, appSecret, ourBlockId,
				new InterstitialAdEventListener() {
			@Override
			public void onAdClick(String ourBlockId) {
				LogUtil.d(TAG, "onAdClick:" + ourBlockId);
			}
			
			@Override
			public void onAdShow(String ourBlockId,
					String thirdPartyName) {
				LogUtil.d(TAG, "onAdShow:" + ourBlockId);
				// Two counters change per show: one keyed by our block id and one keyed by
				// platform. For example, platform name "X" gives the key "nativeXpriorit" for a
				// priority download and "nativeX" otherwise.
				ShowLimitHelper.updateShowLimit(ourBlockId);
				if (type == PRIORIT) {
					ShowLimitHelper.updateShowLimit("native" + thirdPartyName + "priorit");
				} else {
					ShowLimitHelper.updateShowLimit("native" + thirdPartyName);
				}
			}
			
			@Override
			public void onAdFailed(String ourBlockId,
					ValretixAdsError error, String message) {
				LogUtil.d(TAG, "onAdFailed:" + ourBlockId + "   " + error
						+ "   "+ message);
			}
			
			@Override
			public void onAdClose(String ourBlockId) {
				LogUtil.d(TAG, "onAdClose:" + ourBlockId);
			}
			
			@Override
			public void onCacheReady(String ourBlockId) {
				LogUtil.d(TAG, "onCacheReady:" + ourBlockId);
			}
		});
	}

	/**
	 * 判断当前网络环境是否条件允许
	 * @param our_block_id
	 * @return
	 */
	private boolean checkGlobalEnv(String our_block_id) {
		// getConfig always returns an object, decoded from stored JSON when there is any.
		GlobalConfig globalConfig = getConfig(our_block_id);
		if (globalConfig != null) {
			// A supportNetworkType of 0 blocks preloading unless the simple network type is
			// "wifi"; any other value allows it. With nothing stored, GlobalConfig's own defaults
			// decide.
			if (globalConfig.getSupportNetworkType() == 0
					&& !ContextUtil.getSimpleNetwork(mContext).equals("wifi")) {
				LogUtil.w(TAG, "Preload does not support the cellular network");
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取全局配置
	 * @param our_block_id
	 * @return
	 */
	private synchronized GlobalConfig getConfig(String our_block_id) {
		// A JSONException is only printed, so the caller gets whatever decode had set before the
		// error, possibly nothing.
		GlobalConfig globalConfig = new GlobalConfig();
		String globalConfigJson = getGlobalConfig(our_block_id);
		try {
			if (!TextUtils.isEmpty(globalConfigJson)) {
				JSONObject jsonObject = new JSONObject(globalConfigJson);
				globalConfig.decode(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return globalConfig;
	}

	/**
	 * 获取网络环境配置
	 * @param our_block_id
	 * @return
	 */
	private String getGlobalConfig(String our_block_id) {
		if (mContext == null) {
			return null;
		}
		// The config is stored per block under "native_global_config" plus the block id; a missing
		// key gives "", a missing context gives null, and callers treat both as empty.
		SharedPreferences preferences = mContext.getSharedPreferences(
				"ValretixAds", Context.MODE_PRIVATE); // 私有数据
		return preferences.getString("native_global_config" + our_block_id, "");
	}

	/**
	 * 网络监听回调
	 * @param action
	 */
	public void onMessageReceived(String action) {
		if (!ValretixAds.isInit()) {
			LogUtil.e(TAG, "ValretixAds onMessageReceived is not initialized");
			return;
		}
		if (!isInit) {
			LogUtil.e(TAG, "ValretixNativeAd onMessageReceived is not initialized");
			return;
		}
		if (action == null) {
			LogUtil.w(TAG, "onMessageReceived params error!!!");
			return;
		}
		// Only a connectivity change while connected triggers work; other actions are ignored.
		if (
			action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && 
			NetworkUtil.isConnected(mContext)
		) {
			for (String our_block_id : mOurBlockIds) {
				// With a stored global config and a manager that has app block info, ads are
				// downloaded right away; otherwise config is requested again for that block.
				if (!TextUtils.isEmpty(getGlobalConfig(our_block_id)) && 
						getConfigProcessor(our_block_id) != null &&
						getConfigProcessor(our_block_id).getAppBlockInfo() != null) {
					// 有网络，有配置，直接请求广告
					LogUtil.i(TAG, "Have network, have config, downloadNativeAd");
					downloadAd(our_block_id);
				} else {
					// 有网络，无配置，重新请求配置
					LogUtil.i(TAG, "Have network, syncConfig");
					syncConfig(our_block_id);
				}
			}
		}
	}
	


	/**
	 * 获取原生广告配置信息管理器
	 * @param our_block_id
	 * @return
	 */
	private NativeConfigManager getConfigProcessor(String our_block_id) {
		// The first non-null manager is kept and then returned for every block id, including ids
		// other than the one it was fetched with; a null result is not kept, so the next call asks
		// again.
		if (mNativeConfigManager == null) {
			mNativeConfigManager = (NativeConfigManager) AdConfigAnalysis
					.getInstance().getConfigProcessor(5, our_block_id);
		}
		return mNativeConfigManager;
	}

	/**
	 * 初始化
	 */
	private void initModule() {
		// The guard keeps event "15" from being reported twice for one instance.
		if (!isInit) {
			ReportHelper.Builder builder = new ReportHelper.Builder()
				.setEventType("15");
			ReportHelper.getInstance().reportNative(builder);
			isInit = true;
		}
	}
	
}

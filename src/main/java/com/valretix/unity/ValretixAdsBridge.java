/*
 * Exposes the Valretix ads SDK to a Unity game through one process-wide instance. Unity calls the
 * public methods to initialize the SDK, create interstitial, video, native and splash ads, check
 * readiness and show them. The shared mCurrentActivity weak reference decides which Activity ads
 * are shown on and whose lifecycle events the registered callbacks forward; each
 * initInterstitialAd, initVideoAd and initNativeAd call replaces it. Video and splash ad events
 * flow back through mUnityAdsListener, which posts them to the main thread and delivers them to a
 * fixed Unity GameObject by method name. initValretixAds comes first, and each ad type's init must
 * precede its ready, show and event methods, which otherwise throw NullPointerException.
 */
package com.valretix.unity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixInterstitialAd;
import com.valretix.ValretixNativeAd;
import com.valretix.ValretixSplashAd;
import com.valretix.ValretixVideoAd;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Unity-Android 桥梁接口
 */

public class ValretixAdsBridge {

    private static final String TAG = "ValretixAds_UnityBridge";
    /**
     * 不要改动此变量
     * 协议层，Unity-Java的通信层
     */
    private static final String UNITY_MOBGIADS_GAME_OBJECT = "__ValretixAds_GameObject";

    /**
     * Bound to the main looper, so Toasts and UnitySendMessage run on the main thread whichever
     * thread Unity or the SDK calls from.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private String mAppKey;
    /**
     * Application context taken in bindAppContext; showToast builds its Toast from it.
     */
    private Context mAppContext;
    /**
     * Only events for the Activity held in mCurrentActivity are forwarded to ValretixAds; other
     * Activities are just logged, so the SDK sees one lifecycle.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.i(TAG, "[" + activity.getClass().getSimpleName() + "] ==> onCreate");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.i(TAG, "[" + activity.getClass().getSimpleName() + "] ==> onStart");
            // mCurrentActivity stays null until an init*Ad method runs, so until then no event
            // reaches ValretixAds.
            if (mCurrentActivity != null) {
                // get() returns null once the Activity has been collected; equals on the incoming
                // non-null activity is then false, so nothing is forwarded.
                if (activity.equals(mCurrentActivity.get())) {
                    ValretixAds.onStart();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.i(TAG, "[" + activity.getClass().getSimpleName() + "] ==> onResume");
            if (mCurrentActivity != null) {
                if (activity.equals(mCurrentActivity.get())) {
                    ValretixAds.onResume();
                    // The splash ad is given resume, pause and destroy here, but not start or
                    // stop.
                    if (mSplashAd != null) mSplashAd.onResume();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.i(TAG, "[" + activity.getClass().getSimpleName() + "] ==> onPause");
            if (mCurrentActivity != null) {
                if (activity.equals(mCurrentActivity.get())) {
                    ValretixAds.onPause();
                    if (mSplashAd != null) mSplashAd.onPause();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.i(TAG, "[" + activity.getClass().getSimpleName() + "] ==> onStop");
            if (mCurrentActivity != null) {
                if (activity.equals(mCurrentActivity.get())) {
                    ValretixAds.onStop();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.i(TAG, "[" + activity.getClass().getSimpleName() + "] ==> onSaveInstanceState");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i(TAG, "[" + activity.getClass().getSimpleName() + "] ==> onDestroy");
            if (mCurrentActivity != null) {
                if (activity.equals(mCurrentActivity.get())) {
                    ValretixAds.onDestroy();
                    // Neither mSplashAd nor mCurrentActivity is cleared afterwards; the next
                    // init*Ad call replaces the Activity reference.
                    if (mSplashAd != null) mSplashAd.onDestroy();
                }
            }
        }
    };

    private ValretixInterstitialAd mInterstitialAd;
    private ValretixVideoAd mVideoAd;
    /**
     * Weak so this process-wide bridge does not keep a finished Activity alive; every reader has
     * to handle get() returning null.
     */
    private WeakReference<Activity> mCurrentActivity;
    private ValretixNativeAd mNativeAd;
    /**
     * Stored by initSplashAd and read only when showSplashAd builds the ad; null if initSplashAd
     * never ran.
     */
    private String mSplashBlockId;
    /**
     * Built anew by each showSplashAd call; the lifecycle callbacks reach only the most recent
     * one.
     */
    private ValretixSplashAd mSplashAd;
    /**
     * The View made in initNativeAd; nothing else holds it.
     */
    private View mNativeView;
    /**
     * Holder class: singleton is created when InstanceSingleton is first initialized, which the
     * JVM does on the first getInstance call.
     */
    private static class InstanceSingleton {
        static ValretixAdsBridge singleton = new ValretixAdsBridge();
    }

    public static ValretixAdsBridge getInstance() {
        return InstanceSingleton.singleton;
    }

    /**
     * Private so getInstance is the only way to obtain the bridge.
     */
    private ValretixAdsBridge() {

    }

    /**
     * 绑定应用上下文
     * @param appContext    应用上下文
     */
    private void bindAppContext(Context appContext) {
        if (appContext == null) {
            throw new NullPointerException("appContext can not be null.");
        }
        // The application context is kept rather than the passed object, so a passed Activity is
        // not retained; the cast below requires it to be an Application.
        mAppContext = appContext.getApplicationContext();
        ((Application) mAppContext).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * 绑定Activity对象
     * @param currentActivity   当前Activity对象
     */
    private void attachActivity(Activity currentActivity) {
        if (currentActivity == null) {
            throw new NullPointerException("The \"currentActivity\" can not be null.");
        }
        mCurrentActivity = new WeakReference<>(currentActivity);
        // Unlike the init*Ad methods, this also fills mAppContext when it is still unset.
        if (mAppContext == null) {
            mAppContext = currentActivity.getApplicationContext();
        }
    }

    @Deprecated
    private void detachActivity() {
        mCurrentActivity = null;
    }

    public void showToast(final String message) {
        // The message is captured when posting and shown later on the main thread with the long
        // duration.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mAppContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Must run before any lifecycle forwarding, since bindAppContext registers the callbacks that
     * reach ValretixAds.
     */
    public void initValretixAds(Context appContext, String appkey) {
        // Binding first means ValretixAds.init receives the application context, not whatever
        // object the caller passed.
        bindAppContext(appContext);
        mAppKey = appkey;
        ValretixAds.init(mAppContext, appkey);
    }

    public boolean isValretixAdsReady() {
        // Both queries delegate straight to ValretixAds and hold no state here.
        return ValretixAds.isInit();
    }

    public boolean isValretixAdsSupported() {
        return ValretixAds.isSupported();
    }

    /**
     * These call ValretixAds directly with no Activity check, unlike the registered callbacks; using
     * both paths for one Activity forwards each event twice.
     */
    protected void onStart() {
        ValretixAds.onStart();
    }

    protected void onResume() {
        ValretixAds.onResume();
    }

    protected void onPause() {
        ValretixAds.onPause();
    }

    protected void onStop() {
        ValretixAds.onStop();
    }

    protected void onDestroy() {
        ValretixAds.onDestroy();
    }

    /**
     * 检验Activity是否为空
     * @param activity  待检验对象
     */
    private void checkEmpty(Activity activity) {
        // Called by the init*Ad methods so a null Activity fails at init time, before a
        // WeakReference to null could be stored.
        if (activity == null) {
            throw new NullPointerException("activity can not be null.");
        }
    }

    /**
     * 向Unity发送消息
     * @param gameObject    unity脚本的命名空间
     * @param methodName    回调类中的方法名
     * @param message       回调时的参数
     */
    public void sendMessageToUnity(final String gameObject, final String methodName, final String message) {
        // Posted rather than sent directly so UnitySendMessage runs on the main thread; the three
        // arguments are final because the Runnable captures them.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(gameObject, methodName, message);
            }
        });
    }

    /**
     * 初始化开屏广告
     * @param blockId 开屏广告的代码位ID
     */
    public void initSplashAd(String blockId) {
        // Only records the id; no ad exists until showSplashAd, so changing it afterwards does not
        // affect a splash already built.
        mSplashBlockId = blockId;
    }

    /**
     * 展示开屏广告
     */
    public void showSplashAd() {
        // Needs an earlier init*Ad call to have set mCurrentActivity; the splash is placed in the
        // Activity's android.R.id.content view and reports to mUnityAdsListener.
        Activity activity = mCurrentActivity == null ? null : mCurrentActivity.get();
        if (activity != null) {
            mSplashAd = new ValretixSplashAd(activity, (ViewGroup) activity.findViewById(android.R.id.content),
                    mSplashBlockId, mUnityAdsListener);
        } else {
            Log.i(TAG, "showSplashAd: mCurrentActivity is null.");
        }
    }

    /**
     * 初始化插屏广告
     * @param activity  用于展示插屏广告的上下文对象
     */
    public void initInterstitialAd(Activity activity) {
        checkEmpty(activity);
        // Replaces the Activity used by every ad type and by lifecycle forwarding, not just by
        // interstitials.
        mCurrentActivity = new WeakReference<>(activity);
        mInterstitialAd = new ValretixInterstitialAd(activity);
    }

    /**
     * 插屏广告是否准备好({@link com.valretix.ValretixInterstitialAd#isReady(String)}).
     * @param ourBlockId    我方广告位ID
     * @return true：广告准备好了；false：未准备好广告
     */
    public boolean isInterstitialAdReady(String ourBlockId) {
        // Throws instead of returning false, so Unity must call initInterstitialAd before asking.
        if (mInterstitialAd == null) {
            throw new NullPointerException("ValretixInterstitialAd is null.[Did you forget to call #initInterstitialAd(Activity)?]");
        }
        return mInterstitialAd.isReady(ourBlockId);
    }

    /**
     * 插屏广告是否准备好({@link com.valretix.ValretixInterstitialAd#isReady(String, boolean)}).
     * @param ourBlockId 我方分配的广告位ID
     * @param judgeBlockRate 是否判断广告位的展示比率
     * @return true：广告准备好了；false：未准备好广告
     */
    public boolean isInterstitialAdReady(String ourBlockId, boolean judgeBlockRate) {
        // Same as the one-argument form, except judgeBlockRate is passed on so the SDK can also
        // take the block's display rate into account.
        if (mInterstitialAd == null) {
            throw new NullPointerException("ValretixInterstitialAd is null.[Did you forget to call #initInterstitialAd(Activity)?]");
        }
        return mInterstitialAd.isReady(ourBlockId, judgeBlockRate);
    }

    /**
     * 展示插屏广告
     * @param ourBlockId 我方广告位ID
     */
    public void showInterstitialAd(String ourBlockId) {
        if (mInterstitialAd == null) {
            throw new NullPointerException("ValretixInterstitialAd is null.[Did you forget to call #initInterstitialAd(Activity)?]");
        }
        // If the Activity was collected the request is only logged and no event reaches Unity.
        if (mCurrentActivity != null && mCurrentActivity.get() != null) {
            mInterstitialAd.show(mCurrentActivity.get(), ourBlockId);
        }
        else {
            Log.i(TAG, "showInterstitialAd: mCurrentActivity is null.");
        }
    }

    /**
     * 初始化视频广告
     * @param activity  用于展示视频广告的上下文对象
     */
    public void initVideoAd(Activity activity) {
        checkEmpty(activity);
        // Like initInterstitialAd, this replaces mCurrentActivity for all ad types and lifecycle
        // forwarding.
        mCurrentActivity = new WeakReference<>(activity);
        // Only the video and splash ads get mUnityAdsListener, so only their events reach Unity.
        mVideoAd = new ValretixVideoAd(activity, mUnityAdsListener);
    }

    /**
     * 视频广告是否准备好({@link ValretixVideoAd#isReady(String)}).
     * @param ourBlockId    我方广告位ID
     * @return true：广告准备好了；false：未准备好广告
     */
    public boolean isVideoAdReady(String ourBlockId) {
        if (mVideoAd == null) {
            throw new NullPointerException("ValretixVideoAd is null.[Did you forget to call #initVideoAd(Activity)?]");
        }
        // Checks only the given block; the ad object itself must already exist or the guard above
        // throws.
        return mVideoAd.isReady(ourBlockId);
    }

    /**
     * 展示视频广告
     * @param ourBlockId 我方广告位ID
     */
    public void showVideoAd(String ourBlockId) {
        if (mVideoAd == null) {
            throw new NullPointerException("ValretixVideoAd is null.[Did you forget to call #initVideoAd(Activity)?]");
        }
        // Unlike showInterstitialAd, a missing Activity is skipped silently, with no log line.
        if (mCurrentActivity != null) {
            Activity activity = mCurrentActivity.get();
            if (activity != null) {
                mVideoAd.show(activity, ourBlockId);
            }
        }
    }

    /**
     * 初始化原生模板广告
     * @param activity    用于展示原生模板广告的上下文对象
     * @param blockIds    原生模板广告位ID列表
     */
    public void initNativeAd(Activity activity, String... blockIds) {
        checkEmpty(activity);
        // With varargs, a call with no ids gives an empty array, so it fails here with
        // NullPointerException like a null array.
        if (blockIds == null || blockIds.length == 0) {
            throw new NullPointerException("blockIds is null or the blockIds is empty.[Did you forget to setup the blockIds]");
        }
        Log.e(TAG, "initNativeAd: block ids length : " + blockIds.length);
        mCurrentActivity = new WeakReference<>(activity);
        // Arrays.asList wraps the array without copying, so the list handed to ValretixNativeAd is
        // backed by blockIds.
        mNativeAd = new ValretixNativeAd(activity, Arrays.asList(blockIds));
        // This bare View is never attached to a layout; it only stands in as the view passed to
        // onAdExposure, onAdClick and onAdClose, so it is held here.
        mNativeView = new View(activity);
    }

    /**
     * 原生模板广告初始化是否成功
     * @return true：准备好了；false：未准备好
     */
    public boolean isNativeAdReady() {
        if (mNativeAd == null) {
            throw new NullPointerException("ValretixNativeAd is null.[Did you forget to call #initNativeAd(Activity)?]");
        }
        // Reports whether ValretixNativeAd set up successfully, not whether data for a given block is
        // loaded; use getNativeAdData for that.
        return mNativeAd.getInitSuccess();
    }

    /**
     * 获取原生模板广告数据模型
     * @param blockId 模板广告ID
     * @return 返回{@link NativeAdBeanPro}
     */
    public NativeAdBeanPro getNativeAdData(String blockId) {
        if (mNativeAd == null) {
            throw new NullPointerException("ValretixNativeAd is null.[Did you forget to call #initNativeAd(Activity)?]");
        }
        // May be null when the SDK holds nothing for blockId; Unity must check before passing the
        // result to showNativeAd, clickNativeAd or closeNativeAd.
        NativeAdBeanPro nativeAdBeanPro = mNativeAd.getNativeAdBeanPro(blockId);
        Log.e(TAG, "getNativeAdData: is NULL ? ===> " + (nativeAdBeanPro == null));
        return nativeAdBeanPro;
    }

    /**
     * 获取原生模板广告的图片地址.
     * @param blockId 模板广告位ID
     * @return 返回图片地址
     */
    public String getNativeAdUrl(String blockId) {
        if (mNativeAd == null) {
            throw new NullPointerException("ValretixNativeAd is null.[Did you forget to call #initNativeAd(Activity)?]");
        }
        // Defaults to an empty string so Unity always gets a string; e.g. imageUrl [a.jpg, b.jpg]
        // returns a.jpg, while missing data or an empty list returns "".
        String url = "";
        NativeAdBeanPro nativeAdBeanPro = mNativeAd.getNativeAdBeanPro(blockId);
        if (nativeAdBeanPro != null && nativeAdBeanPro.imageUrl != null && !nativeAdBeanPro.imageUrl.isEmpty()) {
            url = nativeAdBeanPro.imageUrl.get(0);
            Log.e(TAG, "Java-getNativeAdUrl: " + url);
        }
        else {
            Log.e(TAG, "getNativeAdUrl: null");
        }
        return url;
    }

    /**
     * 记录原生模板的曝光
     * @param nativeAdData 原生模板数据模型
     */
    public void showNativeAd(NativeAdBeanPro nativeAdData) {
        if (mNativeAd == null) {
            throw new NullPointerException("ValretixNativeAd is null.[Did you forget to call #initNativeAd(Activity)?]");
        }
        // The Activity is only checked, not passed on; the events go through mNativeView.
        if (mCurrentActivity != null) {
            Activity activity = mCurrentActivity.get();
            if (activity != null) {
                mNativeAd.onAdExposure(mNativeView, nativeAdData);
            }
        }
    }

    /**
     * Reports a click on nativeAdData through mNativeView; like showNativeAd, it is dropped
     * without a log line when the Activity is gone.
     */
    public void clickNativeAd(NativeAdBeanPro nativeAdData) {
        if (mNativeAd == null) {
            throw new NullPointerException("ValretixNativeAd is null.[Did you forget to call #initNativeAd(Activity)?]");
        }
        if (mCurrentActivity != null) {
            Activity activity = mCurrentActivity.get();
            if (activity != null) {
                mNativeAd.onAdClick(mNativeView, nativeAdData);
            }
        }
    }

    /**
     * Reports the close the same way; none of these three methods checks nativeAdData for null
     * before handing it to the SDK.
     */
    public void closeNativeAd(NativeAdBeanPro nativeAdData) {
        if (mNativeAd == null) {
            throw new NullPointerException("ValretixNativeAd is null.[Did you forget to call #initNativeAd(Activity)?]");
        }
        if (mCurrentActivity != null) {
            Activity activity = mCurrentActivity.get();
            if (activity != null) {
                mNativeAd.onAdClose(mNativeView, nativeAdData);
            }
        }
    }

    /**
     * Unity和Android相同的事件回调
     */
    private IValretixAdsListener mUnityAdsListener = new IValretixAdsListener() {
        // Each callback logs and forwards the block id to the Unity method of the same name on the
        // fixed GameObject; sendMessageToUnity posts it, so delivery happens later on the main
        // thread.
        @Override
        public void onAdsReady(String ourBlockId) {
            Log.i(TAG, "onAdsReady");
            sendMessageToUnity(UNITY_MOBGIADS_GAME_OBJECT, "onAdsReady", ourBlockId);
        }

        @Override
        public void onAdsPresent(String ourBlockId) {
            Log.i(TAG, "onAdsPresent");
            sendMessageToUnity(UNITY_MOBGIADS_GAME_OBJECT, "onAdsPresent", ourBlockId);
        }

        @Override
        public void onAdsClick(String ourBlockId) {
            Log.i(TAG, "onAdsClick");
            sendMessageToUnity(UNITY_MOBGIADS_GAME_OBJECT, "onAdsClick", ourBlockId);
        }

        @Override
        public void onAdsDismissed(String ourBlockId, ValretixAds.FinishState finishState) {
            // UnitySendMessage carries one string, so values are joined with "/": block b1 with
            // state S arrives as b1/S. The log uses name() while the message uses toString(),
            // which differ only if the enum overrides toString.
            Log.i(TAG, "onAdsDismissed: " + finishState.name());
            sendMessageToUnity(UNITY_MOBGIADS_GAME_OBJECT, "onAdsDismissed", ourBlockId + "/" + finishState.toString());
        }

        @Override
        public void onAdsFailure(String ourBlockId, ValretixAdsError error, String message) {
            // Sent as block, error and message joined by "/": block b1, error text E and message
            // timeout arrive as b1/E/timeout.
            Log.i(TAG, "onAdsFailure " + error.toString() + ", message : " + message);
            sendMessageToUnity(UNITY_MOBGIADS_GAME_OBJECT, "onAdsFailure", ourBlockId + "/" + error.toString() + "/" + message);
        }
    };
}

/*
 * Exposes static entry points that the Cocos JavaScript side calls to set up and drive banner,
 * interstitial, splash and video ads, plus instance lifecycle hooks. Each init method posts to the
 * UI thread and creates its ad object only once, so later calls with other ids are ignored. Show,
 * close and load requests also move to the UI thread and do nothing while the matching object is
 * still null. Readiness checks run on the caller's thread, and results go back to JavaScript
 * through SendMessageToCocos on the GL thread.
 */
package com.m4399.ads;

import android.util.Log;

import com.valretix.ValretixAds;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Main {
    private static final String TAG = "Cocos_M4399Ads";
    /**
     * Read once when the class is loaded, so Main must not be touched before the Cocos activity
     * exists; every later call uses this same activity.
     */
    static Cocos2dxActivity mActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
    private static String callBackClassName = "TJSDK";
    private static String callBackFunctionName = "OnADCallBack";
    /**
     * These four singletons are assigned only inside UI-thread runnables, so a readiness check
     * made right after an init call can still see null and report false.
     */
    private static Banner 		banner 		= null;
    private static Insert 		insert 		= null;
    private static Splash 		splash 		= null;
    private static Video 		video 		= null;

    private static void runOnUi(Runnable runnable){
        mActivity.runOnUiThread(runnable);
    }
    private static void runOnGL(Runnable runnable){
        mActivity.runOnGLThread(runnable);
    }

    /**
     * JavaScript is evaluated on the GL thread, so the call is posted there. The result is
     * window.CallNative('<callBackFunctionName>@<param>'), by default 'OnADCallBack@<param>'.
     */
    public static void SendMessageToCocos(final String param) {
        runOnGL(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.CallNative('" + callBackFunctionName + "@" + param + "')");
            }

        });
    }

    /**
     * Although this is an instance method, it overwrites the static names, so it changes the
     * callback for every later message.
     */
    public void setCallBack(String classname, String functionname) {
        Log.i(TAG,	"setCallBack: "+classname+","+functionname);
        callBackClassName =classname;
        callBackFunctionName =functionname;
    }

    public static void init(final String appId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "init");
                // The SDK gets the application context rather than the activity itself.
                ValretixAds.init(mActivity.getApplicationContext(), appId);
            }
        });
    }

    /**
     * These instance methods forward lifecycle events to ValretixAds and to a live splash ad. The
     * host activity has to call them.
     */
    public void onStart() {
        Log.i(TAG, "onStart");
        ValretixAds.onStart();
    }

    public void onResume() {
        Log.i(TAG, "onResume");
        ValretixAds.onResume();
        // splashAd is null once a splash has been dismissed or has failed, so only a splash still
        // in flight gets the event.
        if (splash != null && splash.splashAd != null) splash.splashAd.onResume();
    }

    public void onPause() {
        Log.i(TAG, "onPause");
        ValretixAds.onPause();
        if (splash != null && splash.splashAd != null) splash.splashAd.onPause();
    }

    public void onStop() {
        Log.i(TAG, "onStop");
        ValretixAds.onStop();
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        ValretixAds.onDestroy();
        if (splash != null && splash.splashAd != null) splash.splashAd.onDestroy();
    }

    public static void initBanner(final String bannerId, final int pos, final int match){
        Log.i(TAG, "initBanner");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (banner == null) {
                    banner = new Banner();
                    // A nonzero pos puts the banner at the top and a nonzero match stretches it to
                    // full width.
                    banner.init(mActivity, bannerId, pos, match);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and reads whatever banner exists at that moment; none is not
     * ready.
     */
    public static boolean isBannerReady(){
        Log.i(TAG, "isBannerReady:" + (banner != null && banner.isReady()));
        return banner != null && banner.isReady();
    }

    public static void setBannerUp(final boolean isUp){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (banner != null) {
                    // setUp hides the current container and adds a new one at the requested edge.
                    banner.setUp(isUp);
                } else {
                    Log.i(TAG, "Banner 没有初始化");
                }
            }
        });
    }

    public static void showBanner(){
        Log.i(TAG, "showBanner");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (banner != null) {
                    banner.show();
                }
            }
        });
    }

    public static void closeBanner(){
        Log.i(TAG, "closeBanner");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (banner != null) {
                    banner.close();
                }
            }
        });
    }

    public static void initInsert(final String interstitialId){
        Log.i(TAG, "initInsert");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (insert == null) {
                    insert = new Insert();
                    // Insert.init builds the ad object at once, so the interstitial can be queried
                    // as soon as this runnable has run.
                    insert.init(mActivity, interstitialId);
                }
            }
        });
    }

    public static void loadInsert(){
        Log.i(TAG, "loadInsert");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (insert != null) {
                    insert.load();
                }
            }
        });
    }

    public static boolean isInsertReady(){
        Log.i(TAG, "isInsertReady:"+(insert != null && insert.isReady()));
        // When the ad is not ready, this reloads on the caller's thread, and the return value then
        // reflects the newly built ad object, not the old one.
        if (insert != null && insert.isReady() == false) {
            insert.load();
        }
        return insert != null && insert.isReady();
    }

    public static void showInsert(){
        Log.i(TAG, "showInsert");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (insert != null) {
                    insert.show();
                }
            }
        });
    }

    public static void initSplash(final String splashId){
        Log.i(TAG, "initSplash");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (splash == null) {
                    splash = new Splash();
                    splash.init(mActivity, splashId);
                }
            }
        });
    }

    public static boolean isSplashReady() {
        Log.i(TAG, "isSplashReady:" + (splash != null && splash.isReady()));
        // When not ready, this calls Splash.load, which returns at once while a splash is in
        // flight and otherwise adds a new full-screen container and ad. The second check then
        // reports whether that splash is showing.
        if (splash != null && splash.isReady() == false) {
            splash.load();
        }
        return splash != null && splash.isReady();
    }

    public static void showSplash(){
        Log.i(TAG, "showSplash");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (splash != null) {
                    // Splash.show does not display anything itself; when no splash is showing it
                    // starts a new load.
                    splash.show();
                }
            }
        });
    }

    public static void initVideo(final String videoId){
        Log.i(TAG, "initVideo");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (video == null) {
                    video = new Video();
                    // The video object is created once with the activity and id, and later
                    // initVideo calls keep the first id.
                    video.init(mActivity, videoId);
                }
            }
        });
    }

    public static void loadVideo(){
        Log.i(TAG, "loadVideo");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (video != null) {
                    video.load();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and reads whatever video exists at that moment; none is not
     * ready.
     */
    public static boolean isVideoReady(){
        Log.i(TAG, "isVideoReady:"+(video != null && video.isReady()));
        return video != null && video.isReady();
    }

    public static void showVideo(){
        Log.i(TAG, "showVideo");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (video != null) {
                    video.show();
                }
            }
        });
    }
}

/*
 * Detects which third-party ad SDKs are packaged into the host app and reports them grouped by ad
 * format. checkPlatform first gathers three kinds of evidence: the top-level asset names, the
 * class names of every declared activity, service, receiver and provider, and the application
 * meta-data bundle. It then runs one independent probe per SDK. Each probe needs a class to load
 * by name plus specific entries in that evidence. A passing probe appends a "Name_version, " label
 * to one or more of four per-format builders, which are logged and then joined with the app key
 * and an IdsUtil value into the returned multi-line summary.
 */
package com.valretix.adutil.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.valretix.common.utils.LogUtil;
import com.valretix.properties.ClientProperties;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Class for auto checking platform.
 */
public class PlatformChecker {

    /**
     * Prefix plus the simple class name ("PlatformChecker"), shared by every LogUtil call in
     * checkPlatform.
     */
    public static final String TAG = "ValretixAds_" + PlatformChecker.class.getSimpleName();
    /**
     * Printed on the SDKVersion line and built into the labels of the four probes that look for
     * classes under com.valretix.platform.
     */
    public final static String version = "3.11.0";

    /**
     * Holds no static state, so each call repeats every asset, package-manager and class lookup.
     * It never returns null: failures while gathering evidence only make later probes fail, and
     * the summary text is still built.
     */
    public static String checkPlatform(Context context) {
        // Used once, to list asset names; resources are read later through context.getResources()
        // for the getIdentifier probes.
        AssetManager assetManager = context.getAssets();
        HashSet<String> assets = new HashSet<>();
        HashSet<String> manifests = new HashSet<>();
        Bundle metaData = new Bundle();
        // Four accumulators, one per ad format, each starting empty. Every label ends in ", " and
        // labels land in probe order, so if two video probes pass in turn the builder reads "A_1,
        // B_2, ".
        final StringBuilder interstitial = new StringBuilder("");
        final StringBuilder video = new StringBuilder("");
        final StringBuilder splash = new StringBuilder("");
        final StringBuilder nativead = new StringBuilder("");

        try {
            // list("") returns only the entries directly under the assets root, so probes can
            // match top-level files or folders but not nested ones. If listing throws, the set
            // stays empty and every probe that requires an asset fails quietly.
            assets.addAll(Arrays.asList(assetManager.list("")));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each component kind is fetched with its own flag; a kind the app declares none of comes
        // back null. If the package lookup throws partway through, the sets keep whatever was added
        // before the failure, and metaData keeps its empty default.
        try {
            // ActivityInfo.name is the fully qualified class name, and all four component kinds go
            // into one set. A probe therefore matches a name without knowing whether it was
            // declared as an activity, service, receiver or provider.
            ActivityInfo[] aInfos = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : aInfos == null ? new ActivityInfo[0] : aInfos) {
                manifests.add(info.name);
            }

            PackageInfo sInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo info : sInfo.services == null ? new ServiceInfo[0] : sInfo.services) {
                manifests.add(info.name);
            }

            PackageInfo rInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            // Receivers come back as ActivityInfo, which is why this loop reuses that type rather
            // than a receiver-specific one.
            for (ActivityInfo info : rInfo.receivers == null ? new ActivityInfo[0] : rInfo.receivers) {
                manifests.add(info.name);
            }

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo info : pInfo.providers == null ? new ProviderInfo[0] : pInfo.providers) {
                manifests.add(info.name);
            }

            // Meta-data lives on ApplicationInfo, not PackageInfo, hence the separate call. Only
            // three probes read it, and they test key presence with containsKey, ignoring the
            // values.
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Apps without any meta-data entries get a null bundle
            if (metaData == null) {
                metaData = new Bundle();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Absence is detected through the exception: Class.forName throws
            // ClassNotFoundException rather than returning null, which skips the append and lands
            // in the catch. The one-argument form also initializes a class it finds. Because &&
            // short-circuits, the manifest checks run only after the class has loaded.
            if (Class.forName("com.adcolony.sdk.AdColony") != null
                    && manifests.contains("com.adcolony.sdk.AdColonyInterstitialActivity")
                    && manifests.contains("com.adcolony.sdk.AdColonyAdViewActivity")
            ) {
                video.append("Adcolony_3.2.0, ");
            }
        } catch (ClassNotFoundException e) {
            // Each probe has its own try/catch, so a missing SDK only prints a stack trace and the
            // remaining probes still run.
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.google.android.gms.ads.InterstitialAd") != null
                    && manifests.contains("com.google.android.gms.ads.AdActivity")
            ) {
                // One probe can credit several formats; here the same label goes to both
                // interstitial and video.
                interstitial.append("AdMob_11.0.4, ");
                video.append("AdMob_11.0.4, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // All five non-class conditions must hold. An app that has the class but lacks the
            // asset or any listed component gets no label, and no exception is thrown.
            if (Class.forName("com.kuaiyou.adbid.AdInstlBIDView") != null
                    && assets.contains("close_ad_btn.png")
                    && manifests.contains("com.kyview.AdActivity")
                    && manifests.contains("com.kyview.AdActivity")
                    && manifests.contains("com.kuaiyou.video.vast.activity.VASTAdActivity")
                    && manifests.contains("com.kyview.DownloadService")
            ) {
                interstitial.append("Adview_3.4.2, ");
                video.append("Adview_3.4.2, ");
                splash.append("Adview_3.4.2, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("cn.sirius.nga.NGASDK") != null
                    && assets.contains("adpsdk")
                    && manifests.contains("cn.uc.gamesdk.activity.ProxyActivity")
            ) {
                interstitial.append("Aliyun_2.2.52, ");
                video.append("Aliyun_2.2.52, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Besides the class and two activities, this needs the meta-data key; with an empty
            // bundle (no meta-data or a failed lookup) it never passes.
            if (Class.forName("com.applovin.sdk.AppLovinSdk") != null
                    && manifests.contains("com.applovin.adview.AppLovinInterstitialActivity")
                    && manifests.contains("com.applovin.adview.AppLovinConfirmationActivity")
                    && metaData.containsKey("applovin.sdk.key")
            ) {
                interstitial.append("Applovin_7.3.1, ");
                video.append("Applovin_7.3.1, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.centrixlink.SDK.Centrixlink") != null
                    && assets.contains("cl_close_video_28px.png")
                    && manifests.contains("com.centrixlink.SDK.FullScreenADActivity")
            ) {
                // Credits video and splash but not interstitial, unlike most probes.
                video.append("Centrixlink_2.5.2, ");
                splash.append("Centrixlink_2.5.2, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.chartboost.sdk.Chartboost") != null
                    && manifests.contains("com.chartboost.sdk.CBImpressionActivity")
            ) {
                video.append("Chartboost_6.5.1, ");
                interstitial.append("Chartboost_6.5.1, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.pad.android_independent_video_sdk.IndependentVideoManager") != null
                    && manifests.contains("com.pad.android_independent_video_sdk.view.DvxVideoActivity")
                    && manifests.contains("com.pad.android_independent_video_sdk.IndependentService")
            ) {
                video.append("Domob_1.1.2, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Needs both the activity and the meta-data key; only interstitial is credited.
            if (Class.forName("com.facebook.ads.InterstitialAd") != null
                    && manifests.contains("com.facebook.ads.InterstitialAdActivity")
                    && metaData.containsKey("com.facebook.sdk.ApplicationId")
            ) {
                interstitial.append("Facebook_4.13.2, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The richest probe: six labels across all four formats. Interstitial and splash each
            // get the plain and the _YS label, native gets only the plain one and video only the
            // _YS one.
            if (Class.forName("com.qq.e.ads.interstitial.InterstitialAD") != null
                    && assets.contains("gdt_plugin")
                    && manifests.contains("com.qq.e.ads.ADActivity")
                    && manifests.contains("com.qq.e.comm.DownloadService")
            ) {
                interstitial.append("GDT_4.18.569, ");
                interstitial.append("GDT_YS_4.18.569, ");
                splash.append("GDT_4.18.569, ");
                splash.append("GDT_YS_4.18.569, ");
                nativead.append("GDT_4.18.569, ");
                video.append("GDT_YS_4.18.569, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Requires three manifest entries, which may be of different component kinds since the
            // set mixes them; credits interstitial, native and splash.
            if (Class.forName("com.inmobi.ads.InMobiInterstitial") != null
                    && manifests.contains("com.inmobi.rendering.InMobiAdActivity")
                    && manifests.contains("com.inmobi.commons.core.utilities.uid.ImIdShareBroadCastReceiver")
                    && manifests.contains("com.inmobi.signals.activityrecognition.ActivityRecognitionManager")
            ) {
                interstitial.append("Inmobi_6.1.1, ");
                nativead.append("Inmobi_6.1.1, ");
                splash.append("Inmobi_6.1.1, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.ironsource.mediationsdk.IronSource") != null
                    && manifests.contains("com.ironsource.sdk.controller.ControllerActivity")
                    && manifests.contains("com.ironsource.sdk.controller.InterstitialActivity")
                    && manifests.contains("com.ironsource.sdk.controller.OpenUrlActivity")
            ) {
                interstitial.append("IronSource_6.7.3, ");
                video.append("IronSource_6.7.3, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.gionee.ad.sspsdk.normalAd.HjInsertAd") != null
                    && assets.contains("gionee_ad")
                    && manifests.contains("com.gionee.ad.sdkbase.core.loopweb.BrowserActivity")
            ) {
                interstitial.append("Jinli_1.7.6.e, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Needs one asset plus four components, including a provider, so a missing provider
            // declaration alone blocks the label.
            if (Class.forName("com.ksc.ad.sdk.KsyunAdSdk") != null
                    && assets.contains("kscplugin")
                    && manifests.contains("com.ksc.ad.sdk.ui.AdProxyActivity")
                    && manifests.contains("com.ksc.ad.sdk.ui.AdPermissionProxyActivity")
                    && manifests.contains("com.ksc.ad.sdk.service.AdProxyService")
                    && manifests.contains("com.ksc.ad.sdk.util.KsyunFileProvider")
            ) {
                video.append("Kingsoft_4.0.3, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Draws on all three kinds of evidence (asset, components and a meta-data key), so an
            // empty meta-data bundle makes it fail.
            if (Class.forName("com.lestore.ad.sdk.VideoAdvert") != null
                    && assets.contains("punchbox_banner_bg.png")
                    && manifests.contains("com.chance.engine.ChanceAdService")
                    && manifests.contains("com.chance.ads.AdActivity")
                    && manifests.contains("com.chance.ads.VideoAdActivity")
                    && metaData.containsKey("lenovo.open.appid")
            ) {
                interstitial.append("LenovoAd_3.3, ");
                video.append("LenovoAd_3.3, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Six conditions beyond the class, each checked against the asset or component set;
            // all must be present for the single video label.
            if (Class.forName("com.lm.videosdkshell.VideoSdk") != null
                    && assets.contains("kernel.dat")
                    && manifests.contains("com.lm.activity.InterstitialVideoProxyActivity")
                    && manifests.contains("com.lm.activity.StimulateVideoProxyActivity")
                    && manifests.contains("com.lm.activity.DialogProxyActivity")
                    && manifests.contains("com.lm.listener.FileProvider")
                    && manifests.contains("com.lm.service.LogicService")
            ) {
                video.append("Lmjoy_4.0.8, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.meizu.advertise.api.Interstitial") != null
                    && assets.contains("mz_ad_plugin.apk")
                    && manifests.contains("com.meizu.adplatform.api.activity.WebSurfingActivity")
                    && manifests.contains("com.meizu.advertise.api.AppDownloadAndInstallReceiver")
                    && manifests.contains("com.meizu.dynamic.DexService")
            ) {
                interstitial.append("Meizu_2.3.1, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // First of four in-house probes sharing three conditions: the same logo asset, the
            // support FileProvider entry and an xml resource named provider_paths. getIdentifier
            // returns 0 when no resource matches, so > 0 means the resource exists.
            if (Class.forName("com.valretix.platform.interstitial.ValretixInterstitial") != null
                    && assets.contains("IdreamskyLogo.png")
                    && manifests.contains("com.valretix.adx.AdxInterstitialActivity")
                    && manifests.contains("android.support.v4.content.FileProvider")
                    && context.getResources().getIdentifier("provider_paths", "xml", context.getApplicationInfo().packageName) > 0
            ) {
                // Two labels from the version field: with version "3.11.0" interstitial gains a
                // plain entry and a _YS entry, each ending "_3.11.0, ".
                interstitial.append("Valretix_" + version + ", ");
                interstitial.append("Valretix_YS_" + version + ", ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The video variant adds three components to the shared conditions: a download
            // service, a video activity and a completion receiver.
            if (Class.forName("com.valretix.platform.video.ValretixVideo") != null
                    && assets.contains("IdreamskyLogo.png")
                    && manifests.contains("com.valretix.adutil.download.ApkDownloadService")
                    && manifests.contains("com.valretix.adx.AdxVideoActivity")
                    && manifests.contains("com.valretix.adutil.download.CompleteReceiver")
                    && manifests.contains("android.support.v4.content.FileProvider")
                    && context.getResources().getIdentifier("provider_paths", "xml", context.getApplicationInfo().packageName) > 0
            ) {
                video.append("Valretix_" + version + ", ");
                video.append("Valretix_YS_" + version + ", ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Splash and native need only the shared three conditions beyond their own class.
            if (Class.forName("com.valretix.platform.splash.ValretixSplash") != null
                    && assets.contains("IdreamskyLogo.png")
                    && manifests.contains("android.support.v4.content.FileProvider")
                    && context.getResources().getIdentifier("provider_paths", "xml", context.getApplicationInfo().packageName) > 0
            ) {
                splash.append("Valretix_" + version + ", ");
                splash.append("Valretix_YS_" + version + ", ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.valretix.platform.nativead.ValretixNative") != null
                    && assets.contains("IdreamskyLogo.png")
                    && manifests.contains("android.support.v4.content.FileProvider")
                    && context.getResources().getIdentifier("provider_paths", "xml", context.getApplicationInfo().packageName) > 0
            ) {
                // Native receives only the plain label, unlike the other three in-house probes,
                // which add a _YS label too.
                nativead.append("Valretix_" + version + ", ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.mobvista.msdk.out.MVInterstitialHandler") != null
                    && manifests.contains("com.mobvista.msdk.interstitial.view.MVInterstitialActivity")
                    && manifests.contains("com.mobvista.msdk.out.LoadingActivity")
                    && manifests.contains("com.mobvista.msdk.reward.player.MVRewardVideoActivity")
                    && context.getResources().getIdentifier("mobvista_cm_backward", "drawable", context.getApplicationInfo().packageName) > 0
            ) {
                interstitial.append("Mobvista_8.7.4, ");
                video.append("Mobvista_8.7.4, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("mobi.oneway.sdk.OnewaySdk") != null
                    && manifests.contains("mobi.oneway.sdk.AdShowActivity")
            ) {
                video.append("Oneway_1.3.0, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Splash gets both the plain and the _YS label; interstitial, video and native get the
            // plain one only.
            if (Class.forName("com.oppo.mobad.api.MobAdManager") != null
                    && assets.contains("oppo_cmn_ui_web_close_bn.png")
                    && manifests.contains("com.oppo.mobad.activity.AdActivity")
                    && manifests.contains("com.oppo.mobad.service.AdService")
            ) {
                interstitial.append("Oppo_2.6.3, ");
                splash.append("Oppo_2.6.3, ");
                splash.append("Oppo_YS_2.6.3, ");
                video.append("Oppo_2.6.3, ");
                nativead.append("Oppo_2.6.3, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.tapjoy.Tapjoy") != null
                    && manifests.contains("com.tapjoy.TJAdUnitActivity")
                    && manifests.contains("com.tapjoy.mraid.view.ActionHandler")
                    && manifests.contains("com.tapjoy.mraid.view.Browser")
                    && manifests.contains("com.tapjoy.TJContentActivity")
            ) {
                video.append("Tapjoy_11.11.0, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Requires six components (four activities and two services) before crediting
            // interstitial and video.
            if (Class.forName("com.bytedance.sdk.openadsdk.TTAdManager") != null
                    && manifests.contains("com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity")
                    && manifests.contains("com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity")
                    && manifests.contains("com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity")
                    && manifests.contains("com.bytedance.sdk.openadsdk.activity.TTDelegateActivity")
                    && manifests.contains("com.bytedance.sdk.openadsdk.service.TTDownloadService")
                    && manifests.contains("com.bytedance.sdk.openadsdk.service.TTDownloadHandlerService")
            ) {
                interstitial.append("Toutiao_1.9.3, ");
                video.append("Toutiao_1.9.3, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // One asset plus four components; credits three formats, leaving out splash.
            if (Class.forName("com.uniplay.adsdk.InterstitialAd") != null
                    && assets.contains("uniplayad_close.png")
                    && manifests.contains("com.uniplay.adsdk.AdActivity")
                    && manifests.contains("com.uniplay.adsdk.InterstitialAdActivity")
                    && manifests.contains("com.uniplay.adsdk.PackageReceiver")
                    && manifests.contains("com.uniplay.adsdk.DownloadService")
            ) {
                interstitial.append("Uniplay_5.7.4, ");
                video.append("Uniplay_5.7.4, ");
                nativead.append("Uniplay_5.7.4, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.unity3d.ads.UnityAds") != null
                    && manifests.contains("com.unity3d.ads.adunit.AdUnitActivity")
                    && manifests.contains("com.unity3d.ads.adunit.AdUnitSoftwareActivity")
            ) {
                video.append("Unity_2.1.0, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Reuses the asset and both components that the six-label probe checks, plus one more
            // asset and one more activity. An app packaging both SDKs can therefore pass both
            // probes.
            if (Class.forName("com.vivo.mobilead.manager.VivoAdManager") != null
                    && assets.contains("gdt_plugin")
                    && assets.contains("bdxadsdk.jar")
                    && manifests.contains("com.qq.e.ads.ADActivity")
                    && manifests.contains("com.qq.e.comm.DownloadService")
                    && manifests.contains("com.baidu.mobads.AppActivity")
            ) {
                interstitial.append("Vivo_2.4.1, ");
                splash.append("Vivo_2.4.1, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // All five lookups run before the if. The first missing class throws and skips the
            // rest, so the label needs the SDK plus four dependency classes, and the != null terms
            // add nothing beyond the throw.
            Class vungle = Class.forName("com.vungle.publisher.VunglePub");
            Class dagger = Class.forName("dagger.Binds");
            Class eventbus = Class.forName("de.greenrobot.event.EventBus");
            Class inject = Class.forName("javax.inject.Inject");
            Class grabbag = Class.forName("rx.Scheduler");
            if (vungle != null
                    && dagger != null
                    && eventbus != null
                    && inject != null
                    && grabbag != null
                    && manifests.contains("com.vungle.publisher.VideoFullScreenAdActivity")
                    && manifests.contains("com.vungle.publisher.MraidFullScreenAdActivity")
                    && manifests.contains("com.vungle.publisher.FlexViewAdActivity")
            ) {
                video.append("Vungle_5.1.0, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.xiaomi.ad.adView.InterstitialAd") != null
                    && manifests.contains("com.xiaomi.ad.AdActivity")
            ) {
                interstitial.append("Xiaomi_20170622, ");
                splash.append("Xiaomi_20170622, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Requires the named asset, an activity and a download service; credits video only.
            if (Class.forName("com.afk.client.ads.ADSDK") != null
                    && assets.contains("ay_storage")
                    && manifests.contains("com.afk.client.ads.AdActivity")
                    && manifests.contains("com.afk.client.ads.DownloadService")
            ) {
                video.append("Yezi_3.4.6, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.youlan.youlansdk.views.ad.RewardedVideo") != null
                    && manifests.contains("com.youlan.youlansdk.views.base.WebViewActivity")
                    && context.getResources().getIdentifier("ylsdk_ad", "drawable", context.getApplicationInfo().packageName) > 0
            ) {
                video.append("Youlan_1.0.6, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Like the five-class probe, both classes must load before any asset or component is
            // checked.
            Class yumi = Class.forName("com.yumi.android.sdk.ads.publish.YumiInterstitial");
            Class protobuf = Class.forName("com.google.protobuf.AbstractMessage");
            if (yumi != null
                    && protobuf != null
                    && assets.contains("yumiad_flag.png")
                    && manifests.contains("com.yumi.android.sdk.ads.self.module.receiver.ADReceiver")
                    && manifests.contains("com.yumi.android.sdk.ads.service.YumiAdsEventService")
                    && manifests.contains("com.yumi.android.sdk.ads.self.activity.YumiFullScreenActivity")
            ) {
                interstitial.append("Yumi_3.0.2.1, ");
                video.append("Yumi_3.0.2.1, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //Just record platforms for showing
        LogUtil.i(TAG, "MobGi创量");
        LogUtil.i(TAG, "SDKVersion：" + version);
        // TextUtils.isEmpty accepts the StringBuilder as a CharSequence. Skipping empty builders
        // also keeps substring from receiving an end index of -1.
        if (!TextUtils.isEmpty(interstitial))
            LogUtil.i(TAG, "Interstitial：" + interstitial.toString().substring(0, interstitial.length() - 1));
        if (!TextUtils.isEmpty(video))
            LogUtil.i(TAG, "Video：" + video.toString().substring(0, video.length() - 1));
        if (!TextUtils.isEmpty(splash))
            LogUtil.i(TAG, "Splash：" + splash.toString().substring(0, splash.length() - 1));
        if (!TextUtils.isEmpty(nativead))
            LogUtil.i(TAG, "Native：" + nativead.toString().substring(0, nativead.length() - 1));
        // Built from the untrimmed builders, so every format line appears even when nothing was
        // detected. With one interstitial label and no video, it reads "Interstitial：X_1, \n"
        // followed by "Video：\n".
        final StringBuilder platformsString = new StringBuilder("");
        platformsString.append("MobGi创量\n");
        platformsString.append("SDKVersion：" + version + "\n");
        platformsString.append("Interstitial：" + interstitial + "\n");
        platformsString.append("Video：" + video + "\n");
        platformsString.append("Splash：" + splash + "\n");
        platformsString.append("Native：" + nativead + "\n");
        // Both values are read at call time, and string concatenation renders a null result as
        // "null".
        platformsString.append("Appkey：" + ClientProperties.getAppKey() + "\n");
        platformsString.append("渠道号：" + IdsUtil.getChannel(context) + "\n");
        return platformsString.toString();
    }

}

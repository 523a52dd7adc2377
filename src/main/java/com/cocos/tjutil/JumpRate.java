package com.cocos.tjutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class JumpRate {
	/**
	 * Set on the first rateChannel call and reused by every later one.
	 */
	private static JumpRate instance = null;
	/**
	 * Taken from Cocos2dxActivity.getContext() and cast, so the constructor throws
	 * ClassCastException if that context is not a Cocos2dxActivity; it is used for package
	 * queries, dialogs and starting intents.
	 */
	private Cocos2dxActivity mActivity;
	/**
	 * Maps a channel key to its store data; it stays empty until the first rate call fills it.
	 */
	private Map<String, MarketInfo> marketMap;

	public JumpRate() {
		mActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		marketMap = new HashMap<String, MarketInfo>();
	}

	/**
	 * Static entry point, so callers never hold a JumpRate and all calls share one instance and
	 * its filled map.
	 */
	public static void rateChannel(String channel) {
		if (instance == null) {
			instance = new JumpRate();
		}
		instance.rate(channel);
	}

	public void rate(String channel) {
		// initMarketMap always adds entries, so the map is filled on the first call only and later
		// calls skip this step.
		if (marketMap.isEmpty())
			initMarketMap();
		final String appPackageName = mActivity.getPackageName();
		// The lookup is exact and case-sensitive, so "OPPO" or a null channel finds no entry and
		// takes the fallback branch at the end.
		if (marketMap.containsKey(channel)) {
			final MarketInfo marketInfo = marketMap.get(channel);
			// Looks for the store app among the installed packages; if it is found, the user goes
			// straight to the store with no dialog.
			if (isAvilible(mActivity, marketInfo.marketPackageName)) {

				launchAppDetail(appPackageName, marketInfo.marketPackageName);

			} else {

				// Dialog creation is posted to the main thread, because Android builds and shows
				// dialogs only there.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setTitle("提示");
						// The store name fills both %s slots, so the message names the store
						// twice.
						builder.setMessage(String.format("您没有安装%s,是否安装%s?", marketInfo.marketName, marketInfo.marketName));
						builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// ACTION_VIEW on the download URL hands it to whatever app handles
								// that scheme, usually a browser; the store itself is not
								// installed here.
								Uri uri = Uri.parse(marketInfo.downloadUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								mActivity.startActivity(intent);
								dialog.dismiss();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
					}
				});
			}

		} else {
			launchAppDetail(appPackageName, "");
		}
	}

	/**
	 * Clears the map and then adds one entry per store; each entry needs a new MarketInfo because
	 * the map holds references, and reusing one object would leave every key showing the last
	 * values written.
	 */
	void initMarketMap() {
		marketMap.clear();
		MarketInfo info;
		info = new MarketInfo();
		info.marketName = "Google Play商店";
		// This package id is checked by isAvilible and also pinned on the intent, so it must be
		// the store app's exact package name.
		info.marketPackageName = "com.android.vending";
		info.downloadUrl = "https://play.google.com/store/apps";
		// The channel string a caller passes must equal this key exactly, all lowercase.
		marketMap.put("google", info);

		info = new MarketInfo();
		info.marketName = "OPPO软件商店";
		info.marketPackageName = "com.oppo.market";
		info.downloadUrl = "http://storedl1.nearme.com.cn/apk/inner/cd4b93724d6e2c34471d9dc844fa0f05.apk?n=com.oppo.market_5.2.1";
		marketMap.put("oppo", info);

		info = new MarketInfo();
		info.marketName = "VIVO应用商店";
		info.marketPackageName = "com.bbk.appstore";
		info.downloadUrl = "http://apk.wsdl.vivo.com.cn/appstore/developer/soft/201708/201708011455237413492.apk";
		marketMap.put("vivo", info);

		info = new MarketInfo();
		info.marketName = "华为应用市场";
		info.marketPackageName = "com.huawei.appmarket";
		info.downloadUrl = "http://imtt.dd.qq.com/16891/7593393BF9EC08378B91163A2F8F26D7.apk?fsname=com.huawei.appmarket_8.0.3.303_80003303.apk&csr=2097&_track_d99957f7=cdc0db17-faaa-4a94-a9a6-627da1d27059";
		marketMap.put("huawei", info);

		info = new MarketInfo();
		info.marketName = "魅族游戏中心";
		info.marketPackageName = "com.meizu.flyme.gamecenter";
		info.downloadUrl = "http://xza.mqego.com/mzgame.apk";
		marketMap.put("meizu", info);

		info = new MarketInfo();
		info.marketName = "金立软件商店";
		info.marketPackageName = "com.gionee.aora.market";
		info.downloadUrl = "http://tencent.myaora.net/test/apkfile_new/9f828bb9e2d29424340af447a5588248.apk";
		marketMap.put("jinli", info);

		info = new MarketInfo();
		info.marketName = "联想应用中心";
		info.marketPackageName = "com.lenovo.leos.appstore";
		info.downloadUrl = "http://ams.lenovomm.com/ams/3.0/appdownaddress.do?ic=0&dt=1&ty=2&pn=com.lenovo.leos.appstore&cid=17148&tcid=12346";
		marketMap.put("lenovo", info);

		info = new MarketInfo();
		info.marketName = "酷派应用商店";
		info.marketPackageName = "com.yulong.android.coolmart";
		info.downloadUrl = "http://appstorecos.coolyun.com/group4/share_upload/7c/7cf12802fb3cab4b4fd3948fcf78c14c.apk";
		marketMap.put("coolpay", info);

		info = new MarketInfo();
		info.marketName = "应用宝";
		info.marketPackageName = "com.tencent.android.qqdownloader";
		info.downloadUrl = "http://157.0.149.49/download.sj.qq.com/upload/connAssitantDownload/upload/MobileAssistant_1.apk?mkey=5acb6ddc820e7785&f=4cae&c=0&p=.apk";
		marketMap.put("yyb", info);

		info = new MarketInfo();
		info.marketName = "360手机助手";
		info.marketPackageName = "com.qihoo.appstore";
		info.downloadUrl = "http://hot.m.shouji.360tpcdn.com/180131/61152b225d5eca823886569b17cba6ad/com.qihoo.appstore_300070176.apk";
		marketMap.put("qihoo", info);

		info = new MarketInfo();
		info.marketName = "小米应用商店";
		info.marketPackageName = "com.xiaomi.market";
		info.downloadUrl = "https://www.baidu.com";
		marketMap.put("xiaomi", info);

		info = new MarketInfo();
		info.marketName = "4399游戏盒";
		info.marketPackageName = "com.m4399.gamecenter";
		info.downloadUrl = "http://sj2.img4399.com/v/3.9.1.37/4399Game_3.9.1.37.a4399.f04f.apk?from=5acb4cfdea187";
		marketMap.put("m4399", info);

		info = new MarketInfo();
		info.marketName = "九游";
		info.marketPackageName = "cn.ninegame.gamemanager";
		info.downloadUrl = "http://downali.game.uc.cn/wm/5/21/ninegame_v5.1.1.2_build_1804031911_release_16540981_2033057051d8.apk";
		marketMap.put("jiuyou", info);

		info = new MarketInfo();
		info.marketName = "百度手机助手";
		info.marketPackageName = "com.baidu.appsearch";
		info.downloadUrl = "http://downapp.baidu.com/appsearch/AndroidPhone/1.0.69.109/1/1012271b/20180326145558/appsearch_AndroidPhone_1-0-69-109_1012271b.apk?responseContentDisposition=attachment%3Bfilename%3D%22appsearch_AndroidPhone_1012271b.apk%22&responseContentType=application%2Fvnd.android.package-archive&request_id=1523273006_3155363225&type=static";
		marketMap.put("baidu", info);

		info = new MarketInfo();
		info.marketName = "努比亚应用中心";
		info.marketPackageName = "cn.nubia.neostore";
		info.downloadUrl = "http://ui.nubia.cn/download/download_app/41";
		marketMap.put("nubia", info);

		info = new MarketInfo();
		info.marketName = "三星应用商店";
		info.marketPackageName = "com.sec.android.app.samsungapps";
		info.downloadUrl = "https://www.baidu.com";
		marketMap.put("samsung", info);

		info = new MarketInfo();
		info.marketName = "TapTap";
		info.marketPackageName = "com.taptap";
		info.downloadUrl = "https://d.taptap.com/latest";
		marketMap.put("taptap", info);

		info = new MarketInfo();
		info.marketName = "好游快爆";
		info.marketPackageName = "com.xmcy.hykb";
		info.downloadUrl = "http://d.4399.cn/Ci";
		marketMap.put("haoyou", info);

		info = new MarketInfo();
		info.marketName = "小7手游中心";
		info.marketPackageName = "com.smwl.x7center";
		info.downloadUrl = "https://dl.x7sy.com/market/android/3-3-5/x7market_3-3-5_1.apk";
		marketMap.put("xiaoqi", info);

		info = new MarketInfo();
		info.marketName = "优亿市场";
		info.marketPackageName = "com.eoemobile.netmarket";
		info.downloadUrl = "http://d2.eoemarket.com/app0/30/30970/apk/1859582.apk?channel_id=426";
		marketMap.put("youyi", info);

		info = new MarketInfo();
		info.marketName = "搜狗手机助手";
		info.marketPackageName = "com.sogou.androidtool";
		info.downloadUrl = "http://download.zhushou.sogou.com/zhushou/android/6.4.1.8/57baccf122ae319bd06b2633f3286e8f_zhuzhan_6.4.1.8.apk";
		marketMap.put("sougou", info);

		info = new MarketInfo();
		info.marketName = "安智市场";
		info.marketPackageName = "cn.goapk.market";
		info.downloadUrl = "http://wap.apk.anzhi.com/data1/apk/201802/12/8719ceef5de32626c098ba66c2b9cfa0_86207900.apk";
		marketMap.put("anzhi", info);

		info = new MarketInfo();
		info.marketName = "PP助手";
		info.marketPackageName = "com.pp.assistant";
		info.downloadUrl = "https://www.baidu.com";
		marketMap.put("ppzs", info);

		info = new MarketInfo();
		info.marketName = "木蚂蚁市场";
		info.marketPackageName = "com.mumayi.market.ui";
		info.downloadUrl = "http://down.mumayi.com/1";
		marketMap.put("mmy", info);

		info = new MarketInfo();
		info.marketName = "当乐";
		info.marketPackageName = "com.diguayouxi";
		info.downloadUrl = "https://res9.d.cn/m/yxzx.apk";
		marketMap.put("dangle", info);

		info = new MarketInfo();
		info.marketName = "虫虫助手";
		info.marketPackageName = "com.lion.market";
		info.downloadUrl = "http://p2.resource.ccplay.cc/media/packages/2018/03/22/1105-43-761/market_ccplay.apk";
		marketMap.put("cczs", info);

		info = new MarketInfo();
		info.marketName = "果盘游戏";
		info.marketPackageName = "com.flamingo.gpgame";
		info.downloadUrl = "http://downapk.guopan.cn/2018-01-19/b16681a6b87c82ff317bdc00875a4aeb.apk";
		marketMap.put("guopan", info);

		info = new MarketInfo();
		info.marketName = "应用汇";
		info.marketPackageName = "com.yingyonghui.market";
		info.downloadUrl = "http://cps.yingyonghui.com/cps/yyh/channel/ac.union.m2/com.yingyonghui.market_1_30062413.apk";
		marketMap.put("yyh", info);
		
		info = new MarketInfo();
		info.marketName = "拇指玩";
		info.marketPackageName = "com.muzhiwan.market";
		info.downloadUrl = "http://xiazai.muzhiwan.com/mzw/Market_WEBINDEX.apk";
		marketMap.put("mzw", info);
		
		info = new MarketInfo();
		info.marketName = "同步推";
		info.marketPackageName = "com.tongbu.tui";
		info.downloadUrl = "http://qd.appdown.info/qd/androidtui/qd/tongbutui_v2.1.0_PCgw.apk";
		marketMap.put("tongbu", info);
		
		info = new MarketInfo();
		info.marketName = "益玩手游中心";
		info.marketPackageName = "com.cw.ywsyzx";
		info.downloadUrl = "http://download.app.123cw.cn/3040/EwanMobileApp_V30401028.apk";
		marketMap.put("yiwan", info);
	}

	/**
	 * Plain holder for one store's display name, package id and download URL; as an inner class,
	 * each instance keeps a reference to its JumpRate.
	 */
	class MarketInfo {
		public String marketName;
		public String marketPackageName;
		public String downloadUrl;
	}

	/**
	 * Copies the package name of every installed package into a list and returns true only when
	 * one equals packageName exactly; flags 0 asks for no extra package details.
	 */
	public boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> packageInfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> nameList = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从packageInfo中将包名逐一取出，压入nameList中
		if (packageInfo != null) {
			// If packageInfo is null, this loop is skipped, nameList stays empty and the method
			// returns false.
			for (int i = 0; i < packageInfo.size(); i++) {
				String pn = packageInfo.get(i).packageName;
				nameList.add(pn);
			}
		}
		return nameList.contains(packageName);// 判断nameList中是否有目标程序的包名，有TRUE，没有FALSE
	}

	public void launchAppDetail(String appPkg, String marketPkg) {
		try {
			if (TextUtils.isEmpty(appPkg))
				return;
			Uri uri = Uri.parse("market://details?id=" + appPkg);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (!TextUtils.isEmpty(marketPkg) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT)
				intent.setPackage(marketPkg);
			// Starts the store in its own task, apart from the game's activity stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			// Failures such as no matching activity are only printed, so callers get no sign that
			// nothing opened.
			e.printStackTrace();
		}
	}
}

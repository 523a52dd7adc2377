/*
 * Acts as a launch trampoline: it reads the LauncherActivity meta-data of its own manifest entry,
 * starts the named activity class (com.unity3d.player.UnityPlayerActivity by default) and
 * finishes. If that class cannot be loaded, it shows a toast and stays open.
 */
package com.cocos.tjutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

public class JumpActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String jumpName = getMetaValue("LauncherActivity", "com.unity3d.player.UnityPlayerActivity");
		try {
			jumpClass = Class.forName(jumpName);
			startActivity(new Intent(this, jumpClass));
			finish();
		} catch (ClassNotFoundException e) {
			Toast.makeText(this, "未设置跳转Activity", Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressLint("NewApi")
	private String getMetaValue(String key, String defValue){ 
		ActivityInfo activityInfo = null; 
		try { 
		activityInfo = this.getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA); 
		Bundle bundle = activityInfo.metaData; 
		if (bundle != null) { 
		defValue = bundle.getString(key, defValue); 
		} 
		} catch (PackageManager.NameNotFoundException e) {} 
		return defValue; 
	}
	
	private Class<?> jumpClass;
}

/*
 * Polls every second on a Timer thread whether this app's process is in the foreground, and counts
 * the polls it spends in the background. When the app returns, it sends "on|n" to JavaScript
 * through window.CallNative on the GL thread if the count n reached the wait time, and "off|n"
 * otherwise, then resets the count. startAwake must run first, and stopAwake cancels the polling.
 */
package com.cocos.tjutil;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Awake {
	private final String TAG = "Cocos_Awake"; 
	
	/**
	 * Captured once when the class is loaded, and shared by the static senders and every instance.
	 */
	private static Cocos2dxActivity mActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
	
	private static void runOnUi(final Runnable runnable)
	{
		mActivity.runOnUiThread(runnable);
	}
	private static void runOnGL(final Runnable runnable)
	{
		mActivity.runOnGLThread(runnable);
	}
	
	/**
	 * A null param becomes the text null through string concatenation, so JavaScript receives
	 * 'null'.
	 */
	public static void SendMessageToCocos(final String param)
    {
		// escape so the value stays inside the JS string literal
		final String safeParam = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'");
		Awake.runOnGL(new Runnable() {  
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.CallNative('"+ safeParam +"')");
            }  
        });
    }
	
	private Timer mTimer;
	private int mWaitTime = 0;
	private boolean mIsBG = false;
	private int inBGCount = 0;
	
	public void startAwake(int time){
		mWaitTime = time;
		mIsBG = false;
		inBGCount = 0;
		
		// A cancelled Timer cannot schedule again, so a new one is made; cancelling the old one
		// first keeps a single polling task running.
		if(mTimer != null) mTimer.cancel();
		mTimer = new Timer();
		setTimerTask();
	}
	
	public void stopAwake(){
		if(mTimer != null) mTimer.cancel();
	}
	
	public void setTime(int time){
		mWaitTime = time;
	}
	
	private void setTimerTask(){
		// Example with wait time 5: seven background polls give count 7 and send on|7, while three
		// give off|3. The first background poll resets the count to 0 and then adds 1.
		mTimer.schedule(new TimerTask(){
			public void run(){
				if(!isForeground(mActivity)){
					if(!mIsBG){
						mIsBG = true;
						inBGCount = 0;
					}
					inBGCount +=1 ;
				}else{
					if(mIsBG){
						if(inBGCount >= mWaitTime){
							Log.i(TAG, "打开唤醒广告");
							SendMessageToCocos("on|"+inBGCount);
						}else{
							Log.i(TAG, "时间不足，不打开唤醒广告，时间：" + inBGCount);
							SendMessageToCocos("off|"+inBGCount);
						}
						mIsBG = false;
						inBGCount = 0;
					}
				}
			}
		}, 1000, 1000);
	}
	
	/**
	 * Only the first process entry named like this package decides; if none matches, the app
	 * counts as being in the background.
	 */
	private boolean isForeground(Context context) { 
        ActivityManager activityManager = (ActivityManager) context 
                .getSystemService(Context.ACTIVITY_SERVICE); 
        List<RunningAppProcessInfo> appProcesses = activityManager 
                .getRunningAppProcesses(); 
        for (RunningAppProcessInfo appProcess : appProcesses) { 
            if (appProcess.processName.equals(context.getPackageName())) { 
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) { 
                    return true; 
                } else { 
                    return false; 
                } 
            } 
        } 
        return false; 
    }
	
	private String callBackClassName = "TJSDK";
	private String callBackFunctionName = "OnAwakeResult";
	public void setCallBack(String className,String functionName){
		callBackClassName = className;
		callBackFunctionName = functionName;
	}
	
	
}

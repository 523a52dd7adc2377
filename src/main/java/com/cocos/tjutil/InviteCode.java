/*
 * Checks a six-character invite code against a list that init loads from the asset CodeFile.txt,
 * and lets a code succeed only once per install. A successful match stores IsInvited in the
 * InviteData preferences, after which every later check returns used. JudgeCode returns one of the
 * public state constants, or notInit with a toast if init has not run.
 */
package com.cocos.tjutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;

public class InviteCode {
	public final int notInit = -1;
	public final int ok = 0;
	public final int used = 1;
	public final int notExist = 2;
	public final int overLong = 3;
	public final int overShort = 4;
	public final int illegal = 5;
	private final int codeLength = 6;
	
	public void init(){
		codeArr = readData();
		mInit = true;
	}
	
	private Cocos2dxActivity mActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
	private List<String> codeArr = null;
	private boolean mInit = false;
	
	public int JudgeCode(String code){
		int state = notInit;
	
		if(!mInit){
			Toast.makeText(mActivity, "没有初始化", Toast.LENGTH_SHORT).show();
			return state;
		}
		// Length is checked before characters, so "AB-C" yields overShort rather than illegal;
		// code must be non-null.
		if(code.length() > codeLength)
			state = overLong;
		else if(code.length() < codeLength)
			state = overShort;
		else
		{
			// 判断字符串是否合法
			Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
			Matcher m = pattern.matcher(code);
			if(!m.matches()){
				state = illegal;
			}else{
				SharedPreferences.Editor  editor = mActivity.getSharedPreferences("InviteData", Context.MODE_PRIVATE).edit();
				SharedPreferences infoShared = mActivity.getSharedPreferences("InviteData", Context.MODE_PRIVATE);
				// The redeemed flag is tested before the list, so even a listed code returns used
				// once any code has succeeded.
				if(infoShared.getBoolean("IsInvited", false)){
					state = used;
				}else{
					if(codeArr.contains(code)){
						editor.putBoolean("IsInvited", true);
						editor.commit();
						state = ok;
					}else{
						state = notExist;
					}
				}
			}
		}
		return state;
	}
	
	private List<String> readData(){
		InputStream is ;
		List<String> result = new ArrayList<String>();
		try {
			is = mActivity.getAssets().open("CodeFile.txt");
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);
			is.close();
			String data = new String(buffer, "UTF-8");
			// Trimming strips a trailing \r from CRLF lines; blank lines stay as empty entries but
			// never match, because JudgeCode only looks up six-character codes.
			String[] temArr = data.split("\n");
			for(int i = 0; i < temArr.length;i++){
				result.add(temArr[i].trim());
			}
			return result;
		} catch (IOException e) {
			// The exception is rethrown after the toast, so init stops before it sets mInit.
			Toast.makeText(mActivity, "文件读取错误", Toast.LENGTH_SHORT).show();
			throw new RuntimeException(e);
		}
	}
}

package cn.m4399.recharge.utils.common;

import android.util.Log;

/**
 * Stand-in for the recharge SDK's logger: writes to the Android log.
 */
public class FtnnLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}

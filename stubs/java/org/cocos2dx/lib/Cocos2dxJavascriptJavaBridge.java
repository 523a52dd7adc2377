package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x JavaScript bridge: there is no script engine here, so each script is
 * logged under the tag "evalString" for the host and the tests to read.
 */
public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String script) {
        Log.i("evalString", script);
    }
}

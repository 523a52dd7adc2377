package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's host activity (the engine is not part of this project). It
 * only keeps the running activity for getContext() and runs GL-thread work on the main looper.
 */
public class Cocos2dxActivity extends Activity {

    private static Context sContext;
    private final Handler mGLHandler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void runOnGLThread(Runnable runnable) {
        // Runs on the main thread; Cocos2d-x queues it on its GL thread instead.
        mGLHandler.post(runnable);
    }
}

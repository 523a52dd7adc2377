/*
 * A Cocos2d-x activity that loads plugin classes named in a string-array resource and forwards its
 * lifecycle callbacks to them through TJSDKWrapper. onCreate registers the listed classes before
 * calling the wrapper's onCreate, so those classes receive it. Every later callback calls super
 * first and then the wrapper. A splash view is built only when a drawable named "splash" exists.
 * removeLaunchImage hides it later, from any thread, through the static handler set up here.
 */
package com.cocos.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TJMainActivity extends Cocos2dxActivity {

    private static final String TAG = "Cocos_TJMainActivity";
    /**
     * Static so that the static removeLaunchImage can reach the most recently created splash view.
     */
    private static ImageView mWelcome = null;
    private static RelativeLayout mLaunch = null;
    protected static Handler mUIHandler;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before the wrapper's onCreate; a class registered afterwards would miss that
        // call.
        getRegisterClass();
        TJSDKWrapper.getInstance().onCreate(this);
        // getDrawable returns -1, not 0, when the resource is missing, so in that case neither the
        // handler nor the splash view is created.
        if (getDrawable(this, "splash") != -1) {
            mUIHandler = new Handler();
            addContentView(createLaunchView(), new WindowManager.LayoutParams(1024, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        }
    }

    /**
     * A white layout holding the splash image; it is added on top of the game content and stays
     * there until removeLaunchImage hides it.
     */
    protected View createLaunchView() {
        mLaunch = new RelativeLayout(this);
        mLaunch.setBackgroundColor(Color.WHITE);
        ImageView imageview = new ImageView(this);
        imageview.setImageResource(getDrawable(this, "splash"));
        mLaunch.addView(imageview);
        return mLaunch;
    }

    /**
     * Posts to the UI thread so it can be called from other threads. If no splash drawable exists,
     * mUIHandler is null and there is no launch image to remove.
     */
    public static void removeLaunchImage() {
        if (mUIHandler == null) {
            return;
        }
        mUIHandler.post(new Runnable() {

            public void run() {
                if (mLaunch != null) {
                    // GONE hides the view and takes it out of layout, but it stays attached to the
                    // activity's content.
                    mLaunch.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getRegisterClass() {
        // Each entry is a fully qualified class name. A class already registered, by a duplicate
        // entry or an earlier instance of this activity, is not registered again.
        String classNames[] = getResources().getStringArray(R.array.register_class);
        for (int i = 0; i < classNames.length; i++) {
            Log.i(TAG, (new StringBuilder()).append("getRegisterClass:").append(classNames[i]).toString());
            // registerClass catches its own exceptions, so a bad name is only logged and the loop
            // goes on to the next entry.
            TJSDKWrapper.registerClass(classNames[i]);
        }

    }

    public int getString(Context context, String name) {
        return getResId(context, name, "string");
    }

    public int getDrawable(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    /**
     * Looks up a resource by name in this app's package; for example, ("splash", "drawable") gives
     * that drawable's id.
     */
    private int getResId(Context context, String name, String type) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return check(name, type, resources.getIdentifier(name, type, packageName));
    }

    /**
     * getIdentifier returns 0 for an unknown name. That case is logged and turned into -1, which
     * callers test for.
     */
    private int check(String name, String type, int id) {
        if (id == 0) {
            Log.e(TAG, (new StringBuilder()).append("resource ").append(name).append(", type ").append(type)
                    .append(" undefined.").toString());
            id = -1;
        }
        return id;
    }

    protected void onResume() {
        super.onResume();
        TJSDKWrapper.getInstance().onResume();
    }

    protected void onPause() {
        super.onPause();
        TJSDKWrapper.getInstance().onPause();
    }

    protected void onStart() {
        super.onStart();
        TJSDKWrapper.getInstance().onStart();
    }

    protected void onDestroy() {
        // Logged before super.onDestroy; plugins receive onDestroy only after the activity's own
        // teardown.
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        TJSDKWrapper.getInstance().onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        TJSDKWrapper.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TJSDKWrapper.getInstance().onNewIntent(intent);
    }

    protected void onRestart() {
        super.onRestart();
        TJSDKWrapper.getInstance().onRestart();
    }

    protected void onStop() {
        super.onStop();
        TJSDKWrapper.getInstance().onStop();
    }

    public void onBackPressed() {
        super.onBackPressed();
        TJSDKWrapper.getInstance().onBackPressed();
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        TJSDKWrapper.getInstance().onConfigurationChanged(configuration);
    }

    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        TJSDKWrapper.getInstance().onRestoreInstanceState(bundle);
    }

    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        TJSDKWrapper.getInstance().onSaveInstanceState(bundle);
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TJSDKWrapper.getInstance().onAttachedToWindow();
    }
}

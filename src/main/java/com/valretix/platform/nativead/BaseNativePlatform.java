/*
 * The contract each native platform fulfils: preload an ad for a block, report its status, and
 * handle the game's show, click and unbind of the view it draws from a NativeAdBeanPro.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * A native platform, one instance per our block id. Status: 0 idle, 1 loading, 2 ready, 3 shown,
 * 4 failed.
 */
public abstract class BaseNativePlatform {

    /**
     * The status codes are those listed on the class.
     */
    public abstract int getStatusCode(String ourBlockId);

    public abstract void preload(Activity activity, String appKey, String thirdBlockId, String appSecret,
                                 String ourBlockId, InterstitialAdEventListener listener);

    /**
     * show, click and unbindView each take the bean, so a platform can read the block id from it.
     */
    public abstract void show(Activity activity, NativeAdBeanPro bean, View view);

    public abstract void click(View view, NativeAdBeanPro bean);

    public abstract void unbindView(View view, NativeAdBeanPro bean);
}

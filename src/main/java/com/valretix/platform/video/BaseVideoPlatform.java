package com.valretix.platform.video;

import android.app.Activity;

import com.valretix.listener.VideoEventListener;

/**
 * A rewarded video platform, one instance per name. Status: 0 idle, 1 loading, 2 ready, 3 shown,
 * 4 failed.
 */
public abstract class BaseVideoPlatform {

    /**
     * The name is also the instance's identity, since there is one instance per name.
     */
    public abstract String getPlatformName();

    public abstract int getStatusCode();

    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret,
                                 VideoEventListener listener);

    public abstract void show(Activity activity, String thirdBlockId, String ourBlockId);

    public abstract String[] requiredPermission();
}

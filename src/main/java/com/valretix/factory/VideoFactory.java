/*
 * Holds one lazily made singleton that creates video platforms by name, keeps the latest one per
 * name, and passes the activity's resume, pause and destroy on to them. getPlatformList checks
 * with Class.forName which platform SDKs are in the app. createAdPlatform builds the named
 * platform, and getPlatform and getCacheReady read it back. Every read or write of the map goes
 * through a synchronized method.
 */
package com.valretix.factory;

import com.valretix.platform.core.IUIDestroy;
import com.valretix.platform.core.IUILifecycle;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.platform.video.KingsoftVideo;
import com.valretix.platform.video.YumiVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes and keeps the video platforms, one per name: "Kingsoft" and "Yumi".
 */
public class VideoFactory {
    /**
     * Made on the first getInstance call; the synchronized method stops two threads from each
     * making one.
     */
    private static VideoFactory sInstance;
    private final Map<String, BaseVideoPlatform> mPlatforms = new HashMap<>();

    public static synchronized VideoFactory getInstance() {
        if (sInstance == null) {
            sInstance = new VideoFactory();
        }
        return sInstance;
    }

    /**
     * The names of the platforms whose SDK is in the app, comma-separated.
     */
    public String getPlatformList() {
        List<String> names = new ArrayList<>();
        if (classesLoad(KingsoftVideo.CLASS_NAME)) {
            names.add(KingsoftVideo.NAME);
        }
        // Yumi counts only when its own class and protobuf's Message class are both present.
        if (classesLoad(YumiVideo.CLASS_NAME, "com.google.protobuf.Message")) {
            names.add(YumiVideo.NAME);
        }
        // Joined with commas, e.g. both found gives the two NAME values with one comma between
        // them; none found gives an empty string.
        return android.text.TextUtils.join(",", names);
    }

    public synchronized BaseVideoPlatform getPlatform(String name) {
        return mPlatforms.get(name);
    }

    /**
     * Makes the platform for the name and keeps it; null for a name it does not know.
     */
    public synchronized BaseVideoPlatform createAdPlatform(String name) {
        BaseVideoPlatform platform = null;
        if (KingsoftVideo.NAME.equals(name)) {
            platform = new KingsoftVideo();
        } else if (YumiVideo.NAME.equals(name)) {
            platform = new YumiVideo();
        }
        if (platform != null) {
            // A second create for the same name replaces the kept platform, so later lookups and
            // lifecycle calls reach only the new one.
            mPlatforms.put(name, platform);
        }
        return platform;
    }

    public boolean getCacheReady(String name) {
        BaseVideoPlatform platform = getPlatform(name);
        // True only when a platform was made for the name and its status code is 2.
        return platform != null && platform.getStatusCode() == 2;
    }

    public synchronized void onResume() {
        for (BaseVideoPlatform platform : mPlatforms.values()) {
            if (platform instanceof IUILifecycle) {
                ((IUILifecycle) platform).onResume();
            }
        }
    }

    public synchronized void onPause() {
        for (BaseVideoPlatform platform : mPlatforms.values()) {
            if (platform instanceof IUILifecycle) {
                ((IUILifecycle) platform).onPause();
            }
        }
    }

    public synchronized void onDestroy() {
        // Platforms with the full lifecycle get onDestroy through IUILifecycle; those with only
        // IUIDestroy are reached by the else branch, so none is called twice.
        for (BaseVideoPlatform platform : mPlatforms.values()) {
            if (platform instanceof IUILifecycle) {
                ((IUILifecycle) platform).onDestroy();
            } else if (platform instanceof IUIDestroy) {
                ((IUIDestroy) platform).onDestroy();
            }
        }
    }

    /**
     * True when every named class is in the app.
     */
    private static boolean classesLoad(String... classNames) {
        // Stops at the first missing class; Class.forName also runs the static initialiser of each
        // class it loads.
        try {
            for (String className : classNames) {
                Class.forName(className);
            }
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}

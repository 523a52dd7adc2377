package com.valretix.factory;

import com.valretix.platform.splash.BaseSplashPlatform;
import com.valretix.platform.splash.ValretixSplash;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the splash platforms and keeps the latest one per name.
 */
public class SplashFactory {
    private static final Map<String, BaseSplashPlatform> sPlatforms = new HashMap<>();

    /**
     * The names of the platforms the app has, comma-separated.
     */
    public static String judgeThirdPartySplashPlatform() {
        return ValretixSplash.NAME;
    }

    public static synchronized BaseSplashPlatform getPlatform(String name) {
        // A null name gives null.
        return name == null ? null : sPlatforms.get(name);
    }

    /**
     * Makes a new platform for the name, in place of the one kept; null for a name it does not
     * know.
     */
    public static synchronized BaseSplashPlatform createPlatform(String name) {
        // Names must match exactly, case included.
        BaseSplashPlatform platform = ValretixSplash.NAME.equals(name) ? new ValretixSplash() : null;
        if (platform != null) {
            // Keyed by name only, so all blocks share one platform per name.
            sPlatforms.put(name, platform);
        }
        return platform;
    }
}

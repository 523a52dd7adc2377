package com.valretix.factory;

import com.valretix.platform.interstitial.BasePlatform;
import com.valretix.platform.interstitial.ValretixInterstitial;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes and keeps the interstitial platforms, one per our block id and name.
 */
public class InterstitialFactory {
    private static final Map<String, BasePlatform> sPlatforms = new HashMap<>();

    /**
     * The names of the platforms the app has, comma-separated.
     */
    public static String judgeThirdPartyPlatform() {
        // Only the SDK's own platform is listed, so the string has no comma.
        return ValretixInterstitial.NAME;
    }

    public static synchronized BasePlatform getPlatform(String ourBlockId, String name) {
        // The key joins block and name with "/", e.g. block "b1" and "Valretix" give
        // "b1/Valretix".
        return sPlatforms.get(ourBlockId + "/" + name);
    }

    /**
     * Makes the platform for the name and keeps it for the block; null for a name it does not know.
     */
    public static synchronized BasePlatform createPlatform(String ourBlockId, String name) {
        BasePlatform platform = ValretixInterstitial.NAME.equals(name) ? new ValretixInterstitial() : null;
        if (platform != null) {
            // A second create for the same block and name replaces the kept instance.
            sPlatforms.put(ourBlockId + "/" + name, platform);
        }
        return platform;
    }
}

package com.valretix.factory;

import com.valretix.platform.nativead.BaseNativePlatform;
import com.valretix.platform.nativead.ValretixNative;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes and keeps the native platforms, one per our block id and name.
 */
public class NativeFactory {
    private static final Map<String, BaseNativePlatform> sPlatforms = new HashMap<>();

    /**
     * The names of the platforms the app has, comma-separated.
     */
    public static String judgeThirdPartyPlatform() {
        // Only the SDK's own platform is listed, so the string has no comma.
        return ValretixNative.NAME;
    }

    public static synchronized BaseNativePlatform getPlatform(String ourBlockId, String name) {
        // The key joins block and name with "/", e.g. block "b1" and "Valretix" give
        // "b1/Valretix".
        return sPlatforms.get(ourBlockId + "/" + name);
    }

    /**
     * Makes the platform for the name and keeps it for the block; null for a name it does not know.
     */
    public static synchronized BaseNativePlatform createPlatform(String ourBlockId, String name) {
        BaseNativePlatform platform = ValretixNative.NAME.equals(name) ? new ValretixNative() : null;
        if (platform != null) {
            // A second create for the same block and name replaces the kept instance.
            sPlatforms.put(ourBlockId + "/" + name, platform);
        }
        return platform;
    }
}

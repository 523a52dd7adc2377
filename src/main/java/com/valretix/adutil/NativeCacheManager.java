/*
 * Holds, for the whole process, one cached native ad per block id and platform in a single map.
 * put and get are synchronized on the one instance.
 */
package com.valretix.adutil;

import com.valretix.adutil.parser.NativeAdBeanPro;

import java.util.HashMap;
import java.util.Map;

/**
 * The native ads whose creatives are cached, one per our block id and platform.
 */
public class NativeCacheManager {
    private static final NativeCacheManager sInstance = new NativeCacheManager();
    private final Map<String, NativeAdBeanPro> mCache = new HashMap<>();

    public static NativeCacheManager getInstance() {
        return sInstance;
    }

    public synchronized void putNativeCache(NativeAdBeanPro bean) {
        // The key is the block id and the platform joined by a slash, e.g. "b1/p2". A second put
        // for the same pair replaces the first.
        mCache.put(bean.ourBlockId + "/" + bean.platformName, bean);
    }

    public synchronized NativeAdBeanPro getNativeCache(String ourBlockId, String name) {
        // Null when nothing was put for that pair.
        return mCache.get(ourBlockId + "/" + name);
    }
}

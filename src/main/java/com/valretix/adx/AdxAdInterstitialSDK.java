/*
 * Answers whether an interstitial creative is already cached.
 */
package com.valretix.adx;

import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;

import java.io.File;

/**
 * The cache of ADX interstitial creatives.
 */
public class AdxAdInterstitialSDK {

    public static boolean getImageFileIsExist(String fileName) {
        // The name is appended directly to the cache root; a null or empty name gives false.
        return !TextUtils.isEmpty(fileName) && new File(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + fileName).exists();
    }
}

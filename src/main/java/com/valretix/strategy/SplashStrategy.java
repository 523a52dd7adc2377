package com.valretix.strategy;

import com.valretix.adutil.parser.AdData;

import java.util.Map;

/**
 * How a splash ad is found and shown: from the mediation config or from an ADX ad.
 */
public interface SplashStrategy {
    void onResume();

    void onPause();

    /**
     * Spelled onDestory; implementations and callers must use this exact name.
     */
    void onDestory();

    void load();

    void parseData(Map<String, Object> data);

    void downloadResource(AdData.AdInfo adInfo);

    void chosePlatformAndShow(AdData.AdInfo adInfo);
}

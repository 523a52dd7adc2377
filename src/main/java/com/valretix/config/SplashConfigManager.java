/*
 * Stores the splash ad type's synced config in plain fields: the ADX ad data, the global config,
 * the server info and three lookup maps built from lists. Each list setter builds a fresh map and
 * drops what an earlier call held. The getters hand back the same map objects, so callers share
 * them and can change them. Before its setter runs, each getter returns null.
 */
package com.valretix.config;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Config processor of splash: it only keeps what it is given, as the splash strategies read their
 * config from the preference file.
 */
public class SplashConfigManager extends ConfigProcessor {
    private AdData mAdData;
    private GlobalConfig mGlobalConfig;
    /**
     * Keyed by getOurBlockId; when two infos share an id, only the later one is kept.
     */
    private Map<String, AppBlockInfo> mAppBlockInfoMap;
    /**
     * Keyed by getThirdPartyName.
     */
    private Map<String, ThirdPartyAppInfo> mThirdPartyAppInfoMap;
    /**
     * Keyed by getBlockId.
     */
    private Map<String, ThirdPartyBlockInfo> mThirdPartyBlockInfoMap;
    private ServerInfo mServerInfo;

    @Override
    public void setAdData(AdData adData) {
        mAdData = adData;
    }

    @Override
    public AdData getAdData() {
        return mAdData;
    }

    @Override
    public void setGlobalConfig(GlobalConfig globalConfig) {
        mGlobalConfig = globalConfig;
    }

    @Override
    public GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    @Override
    public void setAppBlockInfos(List<AppBlockInfo> infos) {
        // A new map on each call, so entries from an earlier sync vanish; a null list throws
        // NullPointerException in the loop.
        mAppBlockInfoMap = new HashMap<>();
        for (AppBlockInfo info : infos) {
            // A later info with the same block id replaces an earlier one, e.g. [A(id1), B(id1)]
            // leaves only B.
            mAppBlockInfoMap.put(info.getOurBlockId(), info);
        }
    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        // Null until setAppBlockInfos has run.
        return mAppBlockInfoMap;
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> infos) {
        mThirdPartyAppInfoMap = new HashMap<>();
        for (ThirdPartyAppInfo info : infos) {
            mThirdPartyAppInfoMap.put(info.getThirdPartyName(), info);
        }
    }

    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return mThirdPartyAppInfoMap;
    }

    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> infos) {
        mThirdPartyBlockInfoMap = new HashMap<>();
        for (ThirdPartyBlockInfo info : infos) {
            mThirdPartyBlockInfoMap.put(info.getBlockId(), info);
        }
    }

    @Override
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return mThirdPartyBlockInfoMap;
    }

    @Override
    public void setServerInfo(ServerInfo serverInfo) {
        mServerInfo = serverInfo;
    }

    @Override
    public ServerInfo getServerInfo() {
        return mServerInfo;
    }
}

package com.valretix.config;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;
import java.util.Map;

/**
 * Holds the synced config of one ad type (or one native block): the ADX ads and the parts of the
 * mediation config, the lists kept by our block id or platform name.
 */
public abstract class ConfigProcessor {

    /**
     * Each getter gives what the latest matching setter was handed, with the lists turned into
     * maps.
     */
    public abstract void setAdData(AdData adData);

    public abstract AdData getAdData();

    public abstract void setGlobalConfig(GlobalConfig globalConfig);

    public abstract GlobalConfig getGlobalConfig();

    public abstract void setAppBlockInfos(List<AppBlockInfo> infos);

    /**
     * Keyed by our block id.
     */
    public abstract Map<String, AppBlockInfo> getAppBlockInfo();

    public abstract void setThirdPartyAppInfos(List<ThirdPartyAppInfo> infos);

    /**
     * Keyed by platform name.
     */
    public abstract Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo();

    public abstract void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> infos);

    /**
     * Keyed by the block id each entry carries.
     */
    public abstract Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos();

    public abstract void setServerInfo(ServerInfo serverInfo);

    public abstract ServerInfo getServerInfo();
}

package com.valretix.bean;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;

/**
 * The weighted configs of one of our blocks whose platforms still need a preload.
 */
public class NormalPlatformBean {
    private String ourBlockId;
    /**
     * Holds the list it is given, not a copy, so changes to that list show through the bean.
     */
    private List<ThirdPartyBlockInfo.BlockConfig> list;

    public String getOurBlockId() {
        return ourBlockId;
    }

    public void setOurBlockId(String ourBlockId) {
        this.ourBlockId = ourBlockId;
    }

    public List<ThirdPartyBlockInfo.BlockConfig> getList() {
        return list;
    }

    public void setList(List<ThirdPartyBlockInfo.BlockConfig> list) {
        this.list = list;
    }
}

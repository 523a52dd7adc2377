/*
 * Holds the settings shared by every block of one ad type and converts them to and from JSON.
 * decode overlays only the keys present onto the current values, so it works on the defaults or on
 * an earlier state. encode writes all six fields under the same keys, and toString prints that
 * JSON.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings that hold for every block of an ad type.
 */
public class GlobalConfig {
    private String appkey = "";
    /** 0: preload on Wi-Fi only; 1: on any network. */
    private int supportNetworkType = 1;
    /** How long a synced config may be used, in ms. */
    private long lifeCycle;
    /** When the config was synced, in ms. */
    private long timeStamp;
    private int templateShowTime;
    private String templateUrl = "";

    /**
     * Each opt call falls back to the field's current value, so a missing key leaves that field
     * unchanged; e.g. decoding {"lifeCycle":60000} alters only lifeCycle.
     */
    public void decode(JSONObject json) {
        appkey = json.optString("appkey", appkey);
        supportNetworkType = json.optInt("supportNetworkType", supportNetworkType);
        lifeCycle = json.optLong("lifeCycle", lifeCycle);
        timeStamp = json.optLong("timeStamp", timeStamp);
        templateShowTime = json.optInt("templateShowTime", templateShowTime);
        templateUrl = json.optString("templateUrl", templateUrl);
    }

    public JSONObject encode(Object unused) {
        JSONObject json = new JSONObject();
        try {
            // A null appkey from setAppkey drops its key, as put with a null value removes the
            // name; put declares JSONException, which is rethrown unchecked.
            json.put("appkey", appkey).put("supportNetworkType", supportNetworkType).put("lifeCycle", lifeCycle)
                    .put("timeStamp", timeStamp).put("templateShowTime", templateShowTime).put("templateUrl", templateUrl);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getSupportNetworkType() {
        return supportNetworkType;
    }

    public void setSupportNetworkType(int supportNetworkType) {
        this.supportNetworkType = supportNetworkType;
    }

    public long getLifeCycle() {
        return lifeCycle;
    }

    public void setLifeCycle(long lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getTemplateShowTime() {
        return templateShowTime;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    @Override
    public String toString() {
        return encode(null).toString();
    }
}

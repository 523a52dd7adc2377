/*
 * Holds one ad platform's name, app key and app secret read from a config, and writes them back as
 * JSON under the same three keys. decode must run before the getters return anything but null.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's keys on one ad platform.
 */
public class ThirdPartyAppInfo {
    private String thirdPartyName;
    private String thirdPartyAppkey;
    private String thirdPartyAppsecret;

    public void decode(JSONObject json) {
        // Each key defaults to null when absent, replacing whatever was held before.
        thirdPartyName = json.optString("thirdPartyName", null);
        thirdPartyAppkey = json.optString("thirdPartyAppkey", null);
        thirdPartyAppsecret = json.optString("thirdPartyAppsecret", null);
    }

    public JSONObject encode(Object unused) {
        JSONObject json = new JSONObject();
        try {
            // Null fields leave their keys out, since put with a null value removes the name.
            json.put("thirdPartyName", thirdPartyName).put("thirdPartyAppkey", thirdPartyAppkey)
                    .put("thirdPartyAppsecret", thirdPartyAppsecret);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public String getThirdPartyAppkey() {
        return thirdPartyAppkey;
    }

    public String getThirdPartyAppsecret() {
        return thirdPartyAppsecret;
    }

    public void setThirdPartyAppsecret(String thirdPartyAppsecret) {
        this.thirdPartyAppsecret = thirdPartyAppsecret;
    }
}

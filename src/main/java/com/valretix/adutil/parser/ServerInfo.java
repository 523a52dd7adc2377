package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * What the server says of itself in a config; kept as sent.
 */
public class ServerInfo {
    private JSONObject info = new JSONObject();

    public void decode(JSONObject json) {
        // Keeps the passed object itself, not a copy, so later changes to it show here and in
        // toString.
        info = json;
    }

    @Override
    public String toString() {
        return info.toString();
    }
}

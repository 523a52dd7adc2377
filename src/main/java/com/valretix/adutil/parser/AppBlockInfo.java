package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * One of our ad blocks: the share of requests it serves and its daily show limit.
 */
public class AppBlockInfo {
    private String ourBlockId;
    /** Fraction of isReady calls that may show an ad, 0 to 1. */
    private double rate = 1;
    /** Daily impressions, "0" for no limit. */
    private String showLimit = "0";

    /**
     * A missing ourBlockId leaves the id null, not empty. A missing rate or showLimit keeps the
     * field's current value, so decoding twice only overwrites what the second object carries.
     */
    public void decode(JSONObject json) {
        ourBlockId = json.optString("ourBlockId", null);
        rate = json.optDouble("rate", rate);
        showLimit = json.optString("showLimit", showLimit);
    }

    public String getOurBlockId() {
        return ourBlockId;
    }

    public double getRate() {
        return rate;
    }

    public String getShowLimit() {
        return showLimit;
    }
}

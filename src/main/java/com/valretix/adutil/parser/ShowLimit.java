/*
 * A day's impression count held as an immutable pair, read from and written to JSON under the keys
 * date and impression; toString prints the encoded form.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How many times something was shown on one day (yyyyMMdd).
 */
public class ShowLimit {
    private String date = "";
    private int impression;

    public ShowLimit(String date, int impression) {
        this.date = date;
        this.impression = impression;
    }

    public static ShowLimit decode(JSONObject json) {
        // A missing date becomes an empty string and a missing impression becomes 0, so decode
        // never fails on absent keys.
        return new ShowLimit(json.optString("date"), json.optInt("impression"));
    }

    public JSONObject encode() {
        try {
            return new JSONObject().put("date", date).put("impression", impression);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getDate() {
        return date;
    }

    public int getImpression() {
        return impression;
    }

    @Override
    public String toString() {
        return encode().toString();
    }
}

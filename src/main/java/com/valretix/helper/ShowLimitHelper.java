package com.valretix.helper;

import android.text.TextUtils;

import com.valretix.adutil.parser.ShowLimit;
import com.valretix.common.utils.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Daily impression counts, one per key (a block id, or an ad type and platform name), kept in the
 * SDK's preference file. A count belongs to the day it was made on; a new day starts from 0.
 */
public class ShowLimitHelper {
    private static final String KEY_PREFIX = "show_limit_";

    /**
     * Starts today's count for the key if the stored one is from another day.
     */
    public static void syncShowLimit(String key) {
        // A null or empty key stores nothing.
        if (!TextUtils.isEmpty(key)) {
            // Today's count is kept as it is. A count from another day, or one that does not
            // parse, becomes today's 0.
            PrefUtil.putString(KEY_PREFIX + key, getShowLimit(key).toString());
        }
    }

    /**
     * Today's count for the key; 0 when none was made today.
     */
    public static ShowLimit getShowLimit(String key) {
        // The day is "yyyyMMdd" text in the device's time zone. Locale.US keeps the digits ASCII,
        // so stored and fresh dates compare as equal strings.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String stored = PrefUtil.getString(KEY_PREFIX + key);
        if (!TextUtils.isEmpty(stored)) {
            try {
                ShowLimit showLimit = ShowLimit.decode(new JSONObject(stored));
                if (today.equals(showLimit.getDate())) {
                    return showLimit;
                }
            } catch (JSONException e) {
                // A stored value that is not JSON counts as no count today.
                e.printStackTrace();
            }
        }
        return new ShowLimit(today, 0);
    }

    /**
     * Counts one impression for the key today.
     */
    public static void updateShowLimit(String key) {
        ShowLimit showLimit = getShowLimit(key);
        // Uses the date that getShowLimit gave, so a count from another day restarts at 1.
        PrefUtil.putString(KEY_PREFIX + key, new ShowLimit(showLimit.getDate(), showLimit.getImpression() + 1).toString());
    }
}

package com.mobvista.msdk.base.common.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Mobvista SDK's request parameters (the SDK is not available): an ordered set of
 * names and values, given out form-encoded.
 */
public class l {
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public void a(String name, String value) {
        mParams.put(name, value);
    }

    public String b() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return b();
    }
}

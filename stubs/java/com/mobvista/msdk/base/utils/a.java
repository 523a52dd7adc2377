package com.mobvista.msdk.base.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/** Stand-in for the Mobvista SDK's string encoder (the SDK is not available): plain Base64. */
public class a {

    public static String b(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}

package com.mobvista.msdk.base.common;

/** Stand-in for the Mobvista SDK's request constants (the SDK is not available). */
public class a_2 {
    /** the value sent as "is_clever" */
    public static String r = "1";
}

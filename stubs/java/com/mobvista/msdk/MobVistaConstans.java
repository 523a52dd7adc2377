package com.mobvista.msdk;

/** Stand-in for the Mobvista SDK's constants (the SDK is not available). */
public class MobVistaConstans {
    public static boolean DEBUG = false;
}

package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity player: there is no Unity runtime here, so each message is logged under
 * the tag "UnitySendMessage" as "gameObject.method(message)".
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unity delivers this to the named GameObject's method; this stub only logs it.
        Log.i("UnitySendMessage", gameObject + "." + method + "(" + message + ")");
    }
}

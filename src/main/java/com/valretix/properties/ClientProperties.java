package com.valretix.properties;

import android.content.Context;

import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**************
 * Get client properties
 **************/

public class ClientProperties {
    private static Context sApplicationContext;     // The application's Context
    private static String sAppKey = null;           // The app key
    private static String sSessionId = "";          // The most recently created SessionId
    private static long sLandingTime = 0;           // The most recently set landing time
    public static long sDraftTime = 0;
    /**
     * Shared by every caller, and SimpleDateFormat keeps internal state, so concurrent format or
     * parse calls on this one instance must be serialized by the caller.
     */
    public static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 E kk点mm分ss秒", Locale.getDefault());
    public static Map<String,Object> sdkMap = Collections.synchronizedMap(new HashMap<String,Object>());
    public static List<String> nativeName = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Get Application's Context
     *
     * @return Application's Context
     */
    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    /**
     * Set the Application's Context
     */
    public static void setApplicationContext(Context pContext) {
        sApplicationContext = pContext;
    }

    /**
     * Get the app key
     *
     * @return The app key
     */
    public static String getAppKey() {
        return sAppKey;
    }

    /**
     * Set the app key
     *
     * @param pAppId The app key
     */
    public static void setAppKey(String pAppId) {
        sAppKey = pAppId;
    }

    /**
     * Get the SID, the requirement is md5 32 bits, use the uuid and landing time to generate
     *
     * @return The SID
     */
    public static String getSessionId() {
        return sSessionId;
    }


    /**
     * Set the SessionId, the requirement is md5 32 bits, use the uuid and landing time to generate
     */
    public static void setSessionId() {
        // Depends on setLandingTime having run first; otherwise the hash is taken over the UUID
        // plus "0". Calling it again without a new landing time gives the same id.
        sSessionId = StringUtil.md5(ContextUtil.getUUID(ClientProperties.getApplicationContext()) + sLandingTime);
    }

    /**
     * Get landing time
     *
     * @return landing time
     */
    public static long getLandingTime() {
        return sLandingTime;
    }

    /**
     * Set landing time
     */
    public static void setLandingTime() {
        sLandingTime = System.currentTimeMillis();
    }

    /**
     * Resets session state but keeps the application context and app key, so a later session can
     * start without setting them again.
     */
    public static void onDestroy() {
        sLandingTime = 0;
        sSessionId = "";
        sDraftTime = 0;
        sdkMap.clear();
        nativeName.clear();
    }
}

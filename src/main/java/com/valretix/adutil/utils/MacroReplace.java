package com.valretix.adutil.utils;

import android.content.Context;

import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.ScreenUtil;

import java.util.List;

/**
 * Fills the macros that ADX tracking URLs carry: __WIDTH__ and __HEIGHT__ (the screen in pixels)
 * and __TS__ (the time in ms).
 */
public class MacroReplace {

    public static void replaceMacro(Context context, AdData adData) {
        // Without a context the size macros become empty strings rather than staying in the URL.
        String width = context == null ? "" : String.valueOf(ScreenUtil.getScreenWidth(context));
        String height = context == null ? "" : String.valueOf(ScreenUtil.getScreenHeight(context));
        // One timestamp serves every URL of this call, so the whole batch carries the same __TS__.
        String time = String.valueOf(System.currentTimeMillis());
        for (AdData.AdInfo adInfo : adData.getAdInfos()) {
            for (List<String> urls : new List[]{adInfo.getEventTraking().getReportDataShowUrls(),
                    adInfo.getEventTraking().getReportDataClickUrls()}) {
                for (int i = 0; i < urls.size(); i++) {
                    // The lists are changed in place, and the AdData passed in is what holds the
                    // filled URLs.
                    urls.set(i, urls.get(i).replace("__WIDTH__", width).replace("__HEIGHT__", height).replace("__TS__", time));
                }
            }
        }
    }
}

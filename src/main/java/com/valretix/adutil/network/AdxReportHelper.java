package com.valretix.adutil.network;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.utils.PlatformChecker;

import java.util.Collections;
import java.util.List;

/**
 * Reports the events of the SDK's own ADX ads (sspType 1).
 */
public class AdxReportHelper {
    public static final String DSP_ID = "Valretix";

    /**
     * Marks the report as the SDK's own ADX platform for that ad type.
     */
    public static ReportHelper.Builder addExtraInfo(int adType, ReportHelper.Builder builder) {
        return builder.setAdType(adType).setDspId(DSP_ID).setDspVersion(PlatformChecker.version);
    }

    public static void report(AdData.AdInfo adInfo, String event) {
        // Uses the ad's own block id. A missing pBlockId is sent as an empty blockId.
        report(adInfo, adInfo.getpBlockId(), event);
    }

    public static void report(AdData.AdInfo adInfo, String ourBlockId, String event) {
        ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(1).setBlockId(ourBlockId).setEventType(event);
        ReportHelper.getInstance().postReport(addExtraInfo(adInfo.getpAdType(), builder));
    }

    /**
     * Reports the event and, for a show (05) or a click (06), requests the ad's tracking URLs.
     */
    public static void track(AdData.AdInfo adInfo, String ourBlockId, String event) {
        report(adInfo, ourBlockId, event);
        // Other events request no URLs. An ad without tracking URLs has an empty list, never null.
        List<String> urls = "05".equals(event) ? adInfo.getEventTraking().getReportDataShowUrls()
                : "06".equals(event) ? adInfo.getEventTraking().getReportDataClickUrls() : Collections.<String>emptyList();
        for (String url : urls) {
            // Each URL is requested as it is, with no report parameters added.
            ReportHelper.getInstance().reportToDsp(url);
        }
    }
}

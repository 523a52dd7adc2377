package com.valretix.adutil.network;

import com.valretix.ValretixAdsConfig;
import com.valretix.common.utils.LogUtil;
import com.valretix.properties.ClientProperties;

/**
 * Sends events to the ad server's report path (see the event codes below) and requests the ADX
 * tracking URLs. Both happen in the background; a failure is only logged.
 * Events: 01 config request, 02 config synced, 03 load, 04 ready, 05 show, 06 click, 07 close,
 * 08 reward, 14 show called, 15 module init, 16 splash skip, 1700 cache ready, 1701 empty block id,
 * 1702 nothing ready, 1703 no network, 1704 block daily limit, 1705 rate draw failed, 1706 every
 * platform capped.
 */
public class ReportHelper {
    private static final String TAG = "ValretixAds_ReportHelper";
    private static final ReportHelper sInstance = new ReportHelper();

    public static ReportHelper getInstance() {
        return sInstance;
    }

    public void postReport(Builder builder) {
        // Without a server URL the report is only logged, and nothing is queued.
        if (ValretixAdsConfig.SERVER_URL == null) {
            LogUtil.w(TAG, "no ad server set, report dropped: " + builder.query());
            return;
        }
        HttpHelper.getInstance().send(ValretixAdsConfig.SERVER_URL + "report?" + builder.query());
    }

    public void reportVideo(Builder builder) {
        // These report methods overwrite sspType and adType on the builder passed in, so any
        // values set there before are lost.
        postReport(builder.setSspType(2).setAdType(1));
    }

    public void reportInterstitial(Builder builder) {
        postReport(builder.setSspType(2).setAdType(2));
    }

    public void reportSplash(Builder builder) {
        postReport(builder.setSspType(2).setAdType(4));
    }

    public void reportNative(Builder builder) {
        postReport(builder.setSspType(2).setAdType(5));
    }

    public void reportToDsp(String url) {
        // The URL is requested as it is, with neither the report query nor the server URL added.
        HttpHelper.getInstance().send(url);
    }

    /**
     * One report: sspType 1 for ADX ads, 2 for mediation; adType 1 video, 2 interstitial, 4 splash,
     * 5 native.
     */
    public static class Builder {
        /**
         * Unset ints are sent as 0, and unset strings as empty values.
         */
        private int sspType;
        private int adType;
        private String eventType;
        private String blockId;
        private String dspId;
        private String dspVersion;

        public Builder setSspType(int sspType) {
            this.sspType = sspType;
            return this;
        }

        public Builder setAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public Builder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setBlockId(String blockId) {
            this.blockId = blockId;
            return this;
        }

        public Builder setDspId(String dspId) {
            this.dspId = dspId;
            return this;
        }

        public Builder setDspVersion(String dspVersion) {
            this.dspVersion = dspVersion;
            return this;
        }

        /**
         * Every string is URL-encoded. The app key and the session id are read when query runs,
         * not when the builder is made.
         */
        String query() {
            return "event=" + HttpHelper.encode(eventType) + "&sspType=" + sspType + "&adType=" + adType
                    + "&blockId=" + HttpHelper.encode(blockId) + "&dspId=" + HttpHelper.encode(dspId)
                    + "&dspVersion=" + HttpHelper.encode(dspVersion) + "&appKey=" + HttpHelper.encode(ClientProperties.getAppKey())
                    + "&sessionId=" + HttpHelper.encode(ClientProperties.getSessionId());
        }
    }
}

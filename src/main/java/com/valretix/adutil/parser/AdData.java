/*
 * Turns the ad server's ADX answer into objects. decode builds one AdInfo per element of
 * "adInfos", and each AdInfo splits its JSON into BasicInfo, ExtraInfo and EventTraking. A missing
 * nested object is replaced by an empty JSONObject and a missing array by an empty list. As a
 * result the getters return empty strings, zeros, defaults or empty lists rather than null; the
 * one exception is pBlockId. pUsedTime is the only field that changes after construction.
 */
package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * ADX ads as the ad server sends them.
 */
public class AdData {
    /**
     * Replaced on each decode, so a second decode drops the ads from the first.
     */
    private List<AdInfo> adInfos = new ArrayList<>();

    public void decode(JSONObject json) {
        adInfos = new ArrayList<>();
        JSONArray array = json.optJSONArray("adInfos");
        // A missing "adInfos" array leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            adInfos.add(new AdInfo(array.optJSONObject(i)));
        }
    }

    public List<AdInfo> getAdInfos() {
        return adInfos;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each element is read as a string, e.g. the number 5 becomes "5".
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * One ad: its type (1 video, 2 interstitial, 4 splash, 5 native), block, creatives and
     * tracking URLs.
     */
    public static class AdInfo {
        private final int pAdType;
        private final String pBlockId;
        /**
         * Stays 0 until setpUsedTime is called.
         */
        private int pUsedTime;
        private final BasicInfo basicInfo;
        private final ExtraInfo extraInfo;
        private final EventTraking eventTraking;

        AdInfo(JSONObject json) {
            pAdType = json.optInt("pAdType");
            // Null, not an empty string, when the key is absent. AdxReportHelper.report then sends
            // an empty blockId, because encode turns null into "".
            pBlockId = json.optString("pBlockId", null);
            basicInfo = new BasicInfo(json.optJSONObject("basicInfo"));
            extraInfo = new ExtraInfo(json.optJSONObject("extraInfo"));
            eventTraking = new EventTraking(json.optJSONObject("eventTraking"));
        }

        public int getpAdType() {
            return pAdType;
        }

        public String getpBlockId() {
            return pBlockId;
        }

        /** @param usedTime what the splash countdown still had when it was skipped, in ms */
        public void setpUsedTime(int usedTime) {
            pUsedTime = usedTime;
        }

        public BasicInfo getBasicInfo() {
            return basicInfo;
        }

        public ExtraInfo getExtraInfo() {
            return extraInfo;
        }

        public EventTraking getEventTraking() {
            return eventTraking;
        }
    }

    /**
     * What the ad is for and where a click leads; jumpType 0 is a silent download, 7 a
     * notification.
     */
    public static class BasicInfo {
        private final String iconUrl;
        private final int jumpType;
        private final String deepLink;
        private final String packageName;
        private final String targetUrl;

        BasicInfo(JSONObject json) {
            // A missing basicInfo object is treated as empty, so every field gets its default: ""
            // for the strings and 0 for jumpType.
            json = json == null ? new JSONObject() : json;
            iconUrl = json.optString("iconUrl");
            jumpType = json.optInt("jumpType");
            deepLink = json.optString("deepLink");
            packageName = json.optString("packageName");
            targetUrl = json.optString("targetUrl");
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getDeepLink() {
            return deepLink;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getTargetUrl() {
            return targetUrl;
        }
    }

    /**
     * The creatives; waitTime is how long a splash may take to show, in seconds.
     */
    public static class ExtraInfo {
        private final int waitTime;
        private final List<String> imgUrls;
        private final String videoUrl;
        private final String htmlUrl;
        private final String border;

        ExtraInfo(JSONObject json) {
            json = json == null ? new JSONObject() : json;
            // 3 seconds when the server sends no waitTime.
            waitTime = json.optInt("waitTime", 3);
            // An empty list, not null, when "imgUrls" is absent.
            imgUrls = strings(json.optJSONArray("imgUrls"));
            videoUrl = json.optString("videoUrl");
            htmlUrl = json.optString("htmlUrl");
            border = json.optString("border");
        }

        public int getWaitTime() {
            return waitTime;
        }

        public List<String> getImgUrls() {
            return imgUrls;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public String getBorder() {
            return border;
        }
    }

    /**
     * The ad's tracking URLs, requested when it is shown and clicked.
     */
    public static class EventTraking {
        private final List<String> reportDataShowUrls;
        private final List<String> reportDataClickUrls;

        EventTraking(JSONObject json) {
            json = json == null ? new JSONObject() : json;
            // Both lists are empty when the server sends no tracking, so AdxReportHelper.track
            // requests no URLs.
            reportDataShowUrls = strings(json.optJSONArray("reportDataShowUrls"));
            reportDataClickUrls = strings(json.optJSONArray("reportDataClickUrls"));
        }

        public List<String> getReportDataShowUrls() {
            return reportDataShowUrls;
        }

        public List<String> getReportDataClickUrls() {
            return reportDataClickUrls;
        }
    }
}

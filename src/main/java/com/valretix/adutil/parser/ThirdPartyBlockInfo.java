/*
 * Maps one of our blocks to the platforms that can fill it, read from and written back to config
 * JSON. decode fills the block id, its name and two lists, building each element into one of the
 * nested config types. encode rebuilds the same shape, so encoding a decoded object gives back its
 * keys. The getters return the held lists themselves, so a caller's change to a list also changes
 * what encode writes.
 */
package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The platforms that serve one of our blocks: weighted configs and priority configs. blockId is our
 * block id, blockIdName its name; either list may be null.
 */
public class ThirdPartyBlockInfo {
    private String blockId;
    private String blockIdName;
    private List<BlockConfig> configs;
    private List<PrioritBlockConfig> prioritConfig;

    public void decode(JSONObject json) {
        blockId = json.optString("blockId", null);
        blockIdName = json.optString("blockIdName", null);
        // A list is replaced only when its array is present; otherwise the earlier list stays,
        // which on a new object is null.
        JSONArray array = json.optJSONArray("configs");
        if (array != null) {
            configs = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Each element becomes one BlockConfig in array order; an empty array gives an
                // empty list, not null.
                configs.add(new BlockConfig(array.optJSONObject(i)));
            }
        }
        array = json.optJSONArray("prioritConfig");
        if (array != null) {
            prioritConfig = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                prioritConfig.add(new PrioritBlockConfig(array.optJSONObject(i)));
            }
        }
    }

    public JSONObject encode(Object unused) {
        JSONObject json = new JSONObject();
        try {
            // Null ids leave their keys out, since put with a null value removes the name.
            json.put("blockId", blockId).put("blockIdName", blockIdName);
            // A null list writes no key at all, so decoding the result on a new object leaves that
            // list null again.
            if (configs != null) {
                JSONArray array = new JSONArray();
                for (BlockConfig config : configs) {
                    array.put(config.encode());
                }
                json.put("configs", array);
            }
            if (prioritConfig != null) {
                JSONArray array = new JSONArray();
                for (PrioritBlockConfig config : prioritConfig) {
                    array.put(config.encode());
                }
                json.put("prioritConfig", array);
            }
        } catch (JSONException e) {
            // The nested encoders throw JSONException, for example on a rate that is not a finite
            // number, and it surfaces here as IllegalStateException.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String getBlockId() {
        return blockId;
    }

    public String getBlockIdName() {
        return blockIdName;
    }

    public List<BlockConfig> getConfigs() {
        return configs;
    }

    public List<PrioritBlockConfig> getPrioritConfig() {
        return prioritConfig;
    }

    /**
     * A platform drawn by weight; showNumber is its daily cap, 0 for none.
     */
    public static class BlockConfig {
        private final String thirdPartyName;
        private final String thirdBlockId;
        private final int showNumber;
        private final double rate;

        /**
         * A missing showNumber reads as 0, meaning no daily cap, and a missing rate also reads as
         * 0.
         */
        BlockConfig(JSONObject json) {
            thirdPartyName = json.optString("thirdPartyName", null);
            thirdBlockId = json.optString("thirdBlockId", null);
            showNumber = json.optInt("showNumber");
            rate = json.optDouble("rate", 0);
        }

        /**
         * Writes the same four keys the constructor reads, so the entry round-trips unchanged.
         */
        JSONObject encode() throws JSONException {
            return new JSONObject().put("thirdPartyName", thirdPartyName).put("thirdBlockId", thirdBlockId)
                    .put("showNumber", showNumber).put("rate", rate);
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdBlockId() {
            return thirdBlockId;
        }

        public int getShowNumber() {
            return showNumber;
        }

        public double getRate() {
            return rate;
        }
    }

    /**
     * A platform tried before the weighted ones; the smallest index wins; showNumber is its daily
     * cap, 0 for none.
     */
    public static class PrioritBlockConfig {
        private final String thirdPartyName;
        /**
         * Stored under thirdPartyBlockId, whereas BlockConfig uses thirdBlockId; each class reads
         * and writes its own spelling.
         */
        private final String thirdPartyBlockId;
        private final int showNumber;
        private final int index;

        PrioritBlockConfig(JSONObject json) {
            // Missing showNumber and index both read as 0, and a missing name or id reads as null.
            thirdPartyName = json.optString("thirdPartyName", null);
            thirdPartyBlockId = json.optString("thirdPartyBlockId", null);
            showNumber = json.optInt("showNumber");
            index = json.optInt("index");
        }

        JSONObject encode() throws JSONException {
            return new JSONObject().put("thirdPartyName", thirdPartyName).put("thirdPartyBlockId", thirdPartyBlockId)
                    .put("showNumber", showNumber).put("index", index);
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdPartyBlockId() {
            return thirdPartyBlockId;
        }

        public int getShowNumber() {
            return showNumber;
        }

        public int getIndex() {
            return index;
        }
    }
}

/*
 * Checks the layer the ad modules share. It covers HttpHelper's config request split into its
 * parts and cached in preferences, AdConfigAnalysis syncing from that cache once the server is
 * stopped, ThirdPartyBlockInfo's JSON round trip, and ShowLimitHelper's impression counts per day.
 * Each test starts a server and inits the SDK with the same app key, and state stored in one step
 * is what the next step reads.
 */
package com.valretix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.PrefUtil;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import host.AdServer;
import host.Host;

/** What the ad modules rest on: config sync and its cache, stored block infos, show limits. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;

    @Before
    public void init() throws Exception {
        server = Host.install();
        ValretixAds.init(app, "app-key");
    }

    @Test
    public void mediationConfigIsSplitCachedAndUsedWhenTheServerIsGone() throws Exception {
        final List<Object> results = new ArrayList<>();
        // The answer arrives asynchronously, so the results are read only after the wait.
        HttpHelper.getInstance().getConfig(2, 2, "app-key", null, "", new AdRequestStateListener() {
            public void onRequestStart() {
            }

            public void onRequestSuccess(int adType, Map<String, Object> result) {
                results.add(result);
            }

            public void onRequestFailed(int adType, ValretixAdsError error) {
                results.add(error);
            }
        });
        Host.waitFor(500);
        Map<?, ?> parts = (Map<?, ?>) results.get(0);
        // A successful answer is split into exactly these five parts.
        assertEquals(new HashSet<>(Arrays.asList("globalConfig", "appBlockIdList", "thirdPartyAppInfo", "thirdBlockList",
                "serverInfo")), parts.keySet());
        // The answer is also stored in preferences, which the sync below falls back on.
        assertFalse(PrefUtil.getString("interstitial_data").isEmpty());

        server.stop();
        // With the server stopped, the sync still finishes, and the processor's block infos come
        // from the cache written above.
        AdConfigAnalysis.getInstance().syncConfig(2, 2, "app-key", null, "", new AdConfigRequestListener() {
            public void onFinished(String ourBlockId) {
                results.add("finished");
            }
        });
        Host.waitFor(500);
        assertEquals("finished", results.get(1));
        ConfigProcessor processor = AdConfigAnalysis.getInstance().getConfigProcessor(2, null);
        assertEquals("Valretix", processor.getThirdPartyBlockInfos().get("i1").getConfigs().get(0).getThirdPartyName());
    }

    @Test
    public void blockInfoKeepsItsIdAndNameThroughItsJson() throws Exception {
        ThirdPartyBlockInfo info = new ThirdPartyBlockInfo();
        info.decode(new JSONObject("{\"blockId\":\"s1\",\"blockIdName\":\"splash\","
                + "\"configs\":[{\"thirdPartyName\":\"Valretix\",\"thirdBlockId\":\"x\",\"rate\":0.5}]}"));
        ThirdPartyBlockInfo stored = new ThirdPartyBlockInfo();
        // encode(null) gives the stored form. Decoding it again must keep the ids, the name, the
        // third block id and the rate, and no priority config appears because none was given.
        stored.decode(new JSONObject(info.encode(null).toString()));
        assertEquals("s1", stored.getBlockId());
        assertEquals("splash", stored.getBlockIdName());
        assertEquals("x", stored.getConfigs().get(0).getThirdBlockId());
        assertEquals(0.5, stored.getConfigs().get(0).getRate(), 0);
        assertNull(stored.getPrioritConfig());
    }

    @Test
    public void showLimitCountsOnlyTodayAndOutlivesTheProcess() {
        // A count saved for a past date reads as zero, so only today's impressions count.
        PrefUtil.putString("show_limit_b1", "{\"date\":\"20200101\",\"impression\":7}");
        assertEquals(0, ShowLimitHelper.getShowLimit("b1").getImpression());
        ShowLimitHelper.updateShowLimit("b1");
        ShowLimitHelper.updateShowLimit("b1");
        // Reopening the ValretixAds preferences, as a new process would, must leave both updates
        // readable.
        PrefUtil.getInstance(app, "ValretixAds");
        assertEquals(2, ShowLimitHelper.getShowLimit("b1").getImpression());
        // A block with no stored record starts at zero.
        assertEquals(0, ShowLimitHelper.getShowLimit("never-shown").getImpression());
        // toString gives the JSON form stored for the block.
        assertTrue(ShowLimitHelper.getShowLimit("b1").toString().contains("\"impression\":2"));
    }
}

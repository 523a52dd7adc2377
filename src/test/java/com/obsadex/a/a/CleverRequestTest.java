/*
 * Passes a package name, a null, a list, a keyword and one more value to c, then takes apart the
 * string its listener receives: strip "p=", URL-decode, Base64-decode to a body ending in fixed
 * fields, then take the clever value, URL-decode and Base64-decode it to a JSON array whose first
 * entry holds the inputs.
 */
package com.obsadex.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.mobvista.msdk.base.common.net.l;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.Arrays;

import host.Host;

/** The "clever" request parameters, built in the background and handed to the listener. */
@RunWith(RobolectricTestRunner.class)
public class CleverRequestTest {

    @Test
    public void theListenerReceivesTheEncodedCleverParameters() throws Exception {
        // A one-element array lets the anonymous listener store what it receives.
        final l[] received = new l[1];
        c request = new c(RuntimeEnvironment.getApplication());
        request.a(new e() {
            public void a(l params) {
                received[0] = params;
            }
        });
        request.a("com.example.game", null, Arrays.asList("u1", "u2"), "puzzle", "f1");
        // The listener is called later, so the test waits before reading the result.
        Host.waitFor(300);

        String p = URLDecoder.decode(received[0].b().substring("p=".length()), "UTF-8");
        String post = new String(Base64.decode(p, Base64.DEFAULT), "UTF-8");
        assertTrue(post, post.endsWith("&package_name=com.m4399.ads&os_version=15&sdk_int=35&is_clever=1"));
        // The clever value runs from after "clever=" to the first '&'.
        String clever = URLDecoder.decode(post.substring("clever=".length(), post.indexOf('&')), "UTF-8");
        JSONObject entry = new JSONArray(new String(Base64.decode(clever, Base64.DEFAULT), "UTF-8")).getJSONObject(0);
        assertEquals("com.example.game", entry.getString("p"));
        // The null passed second comes back as "".
        assertEquals("an empty version is sent as \"\"", "", entry.getString("v"));
        assertEquals("[\"u1\",\"u2\"]", entry.getJSONArray("ul").toString());
        assertEquals("puzzle", entry.getString("kw"));
        assertEquals("f1", entry.getString("fl"));
    }
}

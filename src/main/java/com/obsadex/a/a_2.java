package com.obsadex.a;

/**
 * Encodes the post string of a request (plain Base64, as the SDK's own encoder does).
 */
public class a_2 {

    public static String a(String post) {
        // Returns the SDK encoder's output for post unchanged.
        return com.mobvista.msdk.base.utils.a.b(post);
    }
}

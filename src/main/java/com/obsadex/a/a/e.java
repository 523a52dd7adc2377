package com.obsadex.a.a;

import com.mobvista.msdk.base.common.net.l;

/**
 * Receives the parameters a request builder has built.
 */
public interface e {
    /**
     * Called on the main thread by the handler in b.
     */
    void a(l params);
}

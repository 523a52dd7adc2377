package com.obsadex.a.a;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mobvista.msdk.base.common.net.l;

/**
 * Base of the request builders: runs a builder's task through d and, when it finishes, hands the
 * built parameters c_3 to the listener e on the main thread.
 */
public abstract class b {
    protected Context a_4;
    protected int b_3 = 1;
    protected l c_3;
    protected com.mobvista.msdk.base.common.e.b d = new com.mobvista.msdk.base.common.e.b();
    protected e e;
    protected Handler f = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == b_3 && e != null) {
                e.a(c_3);
            }
        }
    };

    public b(Context context) {
        a_4 = context;
    }

    /**
     * Adds the parameters every request carries.
     */
    protected void a(l request) {
        request.a("package_name", a_4.getPackageName());
        request.a("os_version", Build.VERSION.RELEASE);
        request.a("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
    }
}

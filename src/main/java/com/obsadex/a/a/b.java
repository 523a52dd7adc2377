package com.obsadex.a.a;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mobvista.msdk.base.common.net.l;

/**
 * Base of the request builders: runs a builder's task through runner and, when it finishes, hands
 * the built parameters in result to the listener on the main thread.
 */
public abstract class b {
    protected Context context;
    /**
     * handleMessage acts only on messages whose what equals this value.
     */
    protected int messageWhat = 1;
    protected l result;
    protected com.mobvista.msdk.base.common.e.b runner = new com.mobvista.msdk.base.common.e.b();
    protected e listener;
    /**
     * Bound to the main looper, so listener.a runs on the main thread whichever thread sends the
     * message.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == messageWhat && listener != null) {
                // result is read when the message is handled, so it must be set before the message
                // is sent.
                listener.a(result);
            }
        }
    };

    public b(Context context) {
        this.context = context;
    }

    /**
     * Adds the parameters every request carries.
     */
    protected void a(l request) {
        request.a("package_name", context.getPackageName());
        request.a("os_version", Build.VERSION.RELEASE);
        request.a("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
    }
}

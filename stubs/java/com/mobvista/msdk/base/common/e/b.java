package com.mobvista.msdk.base.common.e;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Mobvista SDK's task runner (the SDK is not available): runs each task's work on
 * a background thread, then reports the finished state.
 */
public class b {
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public void a(final a task, final a.b callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                task.a();
                if (callback != null) {
                    callback.a(a.a_2.e);
                }
            }
        });
    }
}

package com.mobvista.msdk.base.common.e;

/** Stand-in for the Mobvista SDK's background task (the SDK is not available). */
public abstract class a {

    /** the work, run off the main thread */
    public abstract void a();

    /** cancels the work */
    public abstract void b();

    /** told the task's state */
    public interface b {
        void a(int state);
    }

    /** task states */
    public static class a_2 {
        public static final int e = 4;
    }
}

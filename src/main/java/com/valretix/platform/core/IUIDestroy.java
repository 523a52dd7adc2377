package com.valretix.platform.core;

/**
 * A platform that releases its SDK when the activity is destroyed.
 */
public interface IUIDestroy {
    /**
     * VideoFactory calls this only on platforms that are not also IUILifecycle.
     */
    void onDestroy();
}

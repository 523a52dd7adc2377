package com.valretix.platform.core;

/**
 * A platform that follows the activity's resume, pause and destroy.
 */
public interface IUILifecycle {
    void onResume();

    void onPause();

    /**
     * VideoFactory calls this instead of IUIDestroy's when a platform has both.
     */
    void onDestroy();
}

package com.valretix.listener;

/**
 * Told when a config sync has been applied.
 */
public interface AdConfigRequestListener {
    /**
     * Called with the block whose config was applied.
     */
    void onFinished(String ourBlockId);
}

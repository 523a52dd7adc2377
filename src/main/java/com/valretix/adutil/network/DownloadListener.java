package com.valretix.adutil.network;

/**
 * Told how a download goes; called on the main thread.
 */
public interface DownloadListener {
    void onDownloadStarted();

    /**
     * percent runs from 0 toward 100. length is the expected total in bytes.
     */
    void onDownloadProcess(double percent, long length);

    void onDownloadCompleted();

    void onDownloadFailed(String reason);
}

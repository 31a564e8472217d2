package downloader.api.core;

import downloader.api.model.DownloadInfo;

/** Stand-in for the ad SDK's download library: the state changes of one bound download. */
public interface DownloadStatusListener {
    void onIdle();

    void onDownloadActive(DownloadInfo info, int percent);

    void onDownloadPaused(DownloadInfo info, int percent);

    void onDownloadFailed(DownloadInfo info);

    void onDownloadFinished(DownloadInfo info);

    void onInstalled(DownloadInfo info);

    void onDownloadStart(DownloadTask task, DownloadController controller);
}

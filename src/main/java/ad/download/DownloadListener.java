/*
 * Declares callbacks for the lifecycle of an app download started from an ad: idle, active,
 * paused, failed, finished and installed, with byte counts where progress applies.
 */
package ad.download;

public interface DownloadListener {

    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);

}

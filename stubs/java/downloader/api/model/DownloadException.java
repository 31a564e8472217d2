package downloader.api.model;

/** Stand-in for the ad SDK's download library: why a download failed. */
public class DownloadException extends Exception {
    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}

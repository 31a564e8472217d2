package downloader.api.core;

/** Stand-in for the ad SDK's download library: the host app's say over one download; none here. */
public interface DownloadController {
}

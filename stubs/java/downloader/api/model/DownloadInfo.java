package downloader.api.model;

/** Stand-in for the ad SDK's download library: the state of one download. */
public class DownloadInfo {
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_FINISHED = 4;

    public final String savePath;
    public volatile long totalBytes = -1;
    public volatile long curBytes;
    public volatile int status = STATUS_RUNNING;

    public DownloadInfo(String savePath) {
        this.savePath = savePath;
    }

    public int getPercent() {
        return totalBytes > 0 ? (int) (curBytes * 100 / totalBytes) : 0;
    }
}

/*
 * Builds a system DownloadManager request from a URL, optional headers and a title, then enqueues
 * it. Any RuntimeException along the way becomes -1.
 */
package app.login.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import applog.net.HeaderPair;

import java.util.List;

/**
 * Hands a download to the system DownloadManager.
 */
public class DownloadHelper {

    /**
     * Returns the download id, or -1 when the system does not take the download.
     */
    public static long enqueueDownload(String url, String appName, boolean ad, Context context, String eventLabel,
                                       List<HeaderPair> headers, boolean sendEvents) {
        try {
            // A URL that is not http or https makes the Request constructor throw
            // IllegalArgumentException, which is caught below.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            if (headers != null) {
                for (HeaderPair header : headers) {
                    request.addRequestHeader(header.getName(), header.getValue());
                }
            }
            request.setTitle(appName);
            // The notification shows while the download runs and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            return manager.enqueue(request);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}

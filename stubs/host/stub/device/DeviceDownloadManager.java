/*
 * A request never shows a pending, running or paused status here: it moves straight to successful
 * or failed, while Android's service goes through those states as it works in the background.
 */
package stub.device;

import android.app.DownloadManager;
import android.util.Pair;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the device's download service (use with @Config(shadows = ...)): Robolectric's
 * DownloadManager only records a request; this one also fetches it, with its headers, into its
 * destination file before enqueue returns, and marks it successful or failed.
 */
@Implements(DownloadManager.class)
public class DeviceDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest download = Shadow.extract(request);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(download.getUri().toString()).openConnection();
            for (Pair<String, String> header : download.getRequestHeaders()) {
                if (header.second != null && !header.second.isEmpty()) {
                    connection.addRequestProperty(header.first, header.second);
                }
            }
            File file = new File(download.getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    download.setBytesSoFar(download.getBytesSoFar() + n);
                }
            }
            download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (Exception e) {
            download.setStatus(DownloadManager.STATUS_FAILED);
        }
        return id;
    }
}

package lib.suite.base.framework.common.net.http;

import android.text.TextUtils;

import applog.net.RequestManager;
import effect.platform.file.StreamUtils;
import fenvifen.union.sdk.download.DownloadResult;
import lib.suite.base.framework.common.net.Request;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Opens the answer to a GET through the SDK's HTTP client.
 */
public class Fetcher {
    /**
     * The body of the answer, or null when there is none; the request then says why.
     */
    public InputStream open(Request request) {
        try {
            DownloadResult result = RequestManager.getInstance().execute(request.getUrl(), null);
            InputStream body = result.getFile().getStream();
            if (result.getStatusCode() != HttpURLConnection.HTTP_OK) {
                StreamUtils.closeQuietly(body);
                request.setMessage("HTTP " + result.getStatusCode());
                return null;
            }
            String length = result.getHeader("Content-Length");
            request.setLength(TextUtils.isEmpty(length) ? -1 : Long.parseLong(length));
            return body;
        } catch (Exception e) {
            request.setMessage(String.valueOf(e.getMessage()));
            return null;
        }
    }
}

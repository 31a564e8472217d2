package downloader.api.core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the ad SDK's download library: how the downloader fetches files. */
public class DownloaderBuilder {
    final Context context;
    HttpService httpService;

    public DownloaderBuilder(Context context) {
        this.context = context;
    }

    public DownloaderBuilder setHttpService(HttpService httpService) {
        this.httpService = httpService;
        return this;
    }

    /** Fetches the file the library downloads. */
    public interface HttpService {
        HttpResponse download(String url) throws IOException;
    }

    /** An open body and its length, -1 when unknown. */
    public static class HttpResponse {
        public final InputStream body;
        public final long length;

        public HttpResponse(InputStream body, long length) {
            this.body = body;
            this.length = length;
        }
    }
}

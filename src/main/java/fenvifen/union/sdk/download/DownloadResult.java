/*
 * Wraps an OkHttp Response and reads the status code, headers and body from it on each call;
 * Content hands out the body as a stream.
 */
package fenvifen.union.sdk.download;

import java.io.InputStream;

import okhttp3.Response;

/**
 * 一次 GET 的结果：状态码、响应头与内容
 */
public class DownloadResult {
    private final Response response;

    public DownloadResult(Response response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response.code();
    }

    public String getHeader(String name) {
        return response.header(name);
    }

    public Content getFile() {
        return new Content();
    }

    /**
     * 下载到的内容，以流的方式读取
     */
    public class Content {
        public InputStream getStream() {
            // A response with no body gives a null stream, not an empty one.
            return response.body() == null ? null : response.body().byteStream();
        }
    }
}

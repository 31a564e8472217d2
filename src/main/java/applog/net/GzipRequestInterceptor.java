/*
 * Compression happens while OkHttp writes the body, so the compressed size is never known in
 * advance. Requests whose body has another content type, or that have no body, go on unchanged,
 * and the HTTP method is kept.
 */
package applog.net;

import sdk.util.NetUtil;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;

/**
 * Replaces the request body so that it is GZIP encoded when its content type matches.
 */
final class GzipRequestInterceptor implements Interceptor {

  @Override public Response intercept(Interceptor.Chain chain) throws IOException {
    Request originalRequest = chain.request();
    if (originalRequest.body() == null
        || !originalRequest.body().contentType().equals(NetUtil.GZIP_MEDIA_TYPE)) {
      return chain.proceed(originalRequest);
    }

    Request.Builder compressedRequest = originalRequest.newBuilder();
    compressedRequest.header("Content-Encoding", "gzip");
    compressedRequest.method(originalRequest.method(), wrapRequestBody(originalRequest.body()));
    return chain.proceed(compressedRequest.build());
  }

  private RequestBody wrapRequestBody(RequestBody body) {
    return new RequestBody() {
      @Override public MediaType contentType() {
        return body.contentType();
      }

      @Override public long contentLength() {
        // -1 means the length is unknown, since the compressed size exists only after writing;
        // OkHttp then sends the body without a fixed Content-Length.
        return -1;
      }

      @Override public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
        body.writeTo(gzipSink);
        // Closing finishes the compressed stream and writes the gzip trailer; okio's GzipSink also
        // closes the sink it wraps.
        gzipSink.close();
      }
    };
  }
}

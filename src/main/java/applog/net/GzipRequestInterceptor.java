package applog.net;

import sdk.util.NetUtil;
import f.g.b.d.a0;
import f.g.b.d.b0;
import f.g.b.d.c0;
import f.g.b.d.u;
import f.g.b.d.v;
import f.g.b.e.d_2;
import f.g.b.e.k;
import f.g.b.e.n;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Replaces the request body so that it is GZIP encoded when its content type matches.
 */
final class GzipRequestInterceptor implements u {

  @Override public c0 a(u.a_2 chain) throws IOException {
    a0 originalRequest = chain.d();
    // Only requests matching NetUtil.GZIP_MEDIA_TYPE are rewritten; all others, including those
    // without a body, pass through.
    if (originalRequest.a() == null
        || !originalRequest.a().b().equals(NetUtil.GZIP_MEDIA_TYPE)) {
      return chain.a(originalRequest);
    }

    a0.a_2 compressedRequest = originalRequest.f();
    // The header and the wrapped body are set together so they always match.
    compressedRequest.b("Content-Encoding", "gzip");
    compressedRequest.a(originalRequest.e(), wrapRequestBody(originalRequest.a()));
    return chain.a(compressedRequest.a());
  }

  private b0 wrapRequestBody(b0 body) {
    return new b0() {
      @Override public v b() {
        return body.b();
      }

      @Override public long a() {
        return -1;
      }

      @Override public void a(d_2 sink) throws FileNotFoundException {
        // gzipSink is closed after the original body writes into it, so all its output reaches the
        // outer sink.
        d_2 gzipSink = n.a(new k(sink));
        body.a(gzipSink);
        gzipSink.close();
      }
    };
  }
}

package applog.net;

import sdk.util.NetUtil;
import f.g.b.d.a0;
import f.g.b.d.b0;
import f.g.b.d.c0;
import f.g.b.d.q;
import f.g.b.d.u;
import f.g.b.d.w;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Appends the common parameters to two body types. Other bodies, and any request for which no
 * common parameters are produced, pass through unchanged.
 */
public class CrossPromoInterceptor implements u {

  @Override
  public c0 a(u.a_2 chain) throws IOException {
    a0 request = chain.d();
    b0 oldRequestBody = request.a();
    a0.a_2 authorizedRequestBuilder;
    b0 newRequestBody;
    if (oldRequestBody instanceof q) {
      List<HeaderPair> maps = new ArrayList<>();
      NetUtil.appendCommonParams(maps, true, true);
      // Nothing to add, so the original request goes on untouched.
      if (maps.isEmpty()) return chain.a(request);
      q encoder = (q) oldRequestBody;
      List<HeaderPair> newList = new ArrayList<>();
      // The existing pairs are copied in order, and the common ones follow after them.
      for (int i = 0; i < encoder.c(); i++) {
        newList.add(
            new HeaderPair(encoder.c(i), encoder.d(i)));
      }
      newList.addAll(maps);
      authorizedRequestBuilder = request.f();
      newRequestBody = RequestManager.buildFormBody(newList);
    } else if (oldRequestBody instanceof w) {
      List<HeaderPair> maps = new ArrayList<>();
      NetUtil.appendCommonParams(maps, true, true);
      if (maps.isEmpty()) return chain.a(request);
      // A new body is built: the existing parts first, then each common parameter as an added
      // part.
      w.a_2 encoder = new w.a_2();
      w body = (w) oldRequestBody;
      encoder.a(w.f_3);
      int size = body.c();
      for (int i = 0; i < size; i++) {
        encoder.a(body.a(i));
      }
      for (HeaderPair map : maps) {
        encoder.a(map.getName(), map.getValue());
      }
      authorizedRequestBuilder = request.f();
      newRequestBody = encoder.a();
    } else {
      return chain.a(request);
    }
    // Only the body is replaced; everything else comes from the original request.
    authorizedRequestBuilder.a(newRequestBody);
    return chain.a(authorizedRequestBuilder.a());
  }
}

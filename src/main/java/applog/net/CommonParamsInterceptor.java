package applog.net;

import sdk.util.NetUtil;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Appends the common parameters to two body types. Other bodies, and any request for which no
 * common parameters are produced, pass through unchanged.
 */
public class CommonParamsInterceptor implements Interceptor {

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    Request request = chain.request();
    RequestBody oldRequestBody = request.body();
    Request.Builder authorizedRequestBuilder;
    RequestBody newRequestBody;
    if (oldRequestBody instanceof FormBody) {
      List<HeaderPair> maps = new ArrayList<>();
      NetUtil.appendCommonParams(maps, true, true);
      // Nothing to add, so the original request goes on untouched.
      if (maps.isEmpty()) return chain.proceed(request);
      FormBody encoder = (FormBody) oldRequestBody;
      List<HeaderPair> newList = new ArrayList<>();
      // The existing pairs are copied in order, and the common ones follow after them.
      for (int i = 0; i < encoder.size(); i++) {
        newList.add(
            new HeaderPair(encoder.name(i), encoder.value(i)));
      }
      newList.addAll(maps);
      authorizedRequestBuilder = request.newBuilder();
      newRequestBody = RequestManager.buildFormBody(newList);
    } else if (oldRequestBody instanceof MultipartBody) {
      List<HeaderPair> maps = new ArrayList<>();
      NetUtil.appendCommonParams(maps, true, true);
      if (maps.isEmpty()) return chain.proceed(request);
      // A new body is built: the existing parts first, then each common parameter as an added
      // part.
      MultipartBody.Builder encoder = new MultipartBody.Builder();
      MultipartBody body = (MultipartBody) oldRequestBody;
      encoder.setType(MultipartBody.FORM);
      int size = body.size();
      for (int i = 0; i < size; i++) {
        encoder.addPart(body.part(i));
      }
      for (HeaderPair map : maps) {
        encoder.addFormDataPart(map.getName(), map.getValue());
      }
      authorizedRequestBuilder = request.newBuilder();
      newRequestBody = encoder.build();
    } else {
      return chain.proceed(request);
    }
    // Only the body is replaced; everything else comes from the original request.
    authorizedRequestBuilder.post(newRequestBody);
    return chain.proceed(authorizedRequestBuilder.build());
  }
}

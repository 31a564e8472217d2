/*
 * OkHttp interceptor that adds the common parameters from NetUtil to form and multipart request
 * bodies and sends the rebuilt request as POST. Requests with other bodies or no body pass through
 * unchanged. So do form and multipart requests for which NetUtil produces no parameters. Original
 * fields keep their order, ahead of the appended ones.
 */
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

public class CommonParamsInterceptor implements Interceptor {

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    Request request = chain.request();
    RequestBody oldRequestBody = request.body();
    Request.Builder newRequestBuilder;
    RequestBody newRequestBody;
    if (oldRequestBody instanceof FormBody) {
      List<HeaderPair> commonParams = new ArrayList<>();
      // NetUtil fills this list; if it stays empty, the original request goes on untouched.
      NetUtil.appendCommonParams(commonParams, true, true);
      if (commonParams.isEmpty()) return chain.proceed(request);
      FormBody formBody = (FormBody) oldRequestBody;
      List<HeaderPair> newList = new ArrayList<>();
      // Existing fields are copied first so the common parameters follow them. Example: field a=1
      // plus common c=2 gives a=1, c=2.
      for (int i = 0; i < formBody.size(); i++) {
        newList.add(
            new HeaderPair(formBody.name(i), formBody.value(i)));
      }
      newList.addAll(commonParams);
      newRequestBuilder = request.newBuilder();
      newRequestBody = RequestManager.buildFormBody(newList);
    } else if (oldRequestBody instanceof MultipartBody) {
      List<HeaderPair> commonParams = new ArrayList<>();
      NetUtil.appendCommonParams(commonParams, true, true);
      if (commonParams.isEmpty()) return chain.proceed(request);
      MultipartBody.Builder builder = new MultipartBody.Builder();
      MultipartBody body = (MultipartBody) oldRequestBody;
      // The rebuilt body is always multipart/form-data, whatever subtype the original used, and
      // the new builder gives it a new boundary.
      builder.setType(MultipartBody.FORM);
      int size = body.size();
      for (int i = 0; i < size; i++) {
        builder.addPart(body.part(i));
      }
      for (HeaderPair param : commonParams) {
        builder.addFormDataPart(param.getName(), param.getValue());
      }
      newRequestBuilder = request.newBuilder();
      newRequestBody = builder.build();
    } else {
      return chain.proceed(request);
    }
    // Both branches set the body through post, so the request method becomes POST.
    newRequestBuilder.post(newRequestBody);
    return chain.proceed(newRequestBuilder.build());
  }
}

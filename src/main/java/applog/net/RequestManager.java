/*
 * Owns one shared OkHttpClient and wraps it in synchronous and asynchronous helpers for HTTP
 * calls. The static block prepares SSL settings and two interceptors, then builds the client;
 * getInstance rebuilds it if that first build failed. Synchronous calls return either a
 * DownloadResult or the body text after parseResponse. Asynchronous ones (request, uploadVideo)
 * parse the JSON reply and report through ResponseCallback. A reply counts as successful only when
 * its "message" field equals "success".
 */
package applog.net;

import android.content.Context;
import android.text.TextUtils;

import ads.sdk.GameSdk;

import app.log.AppLogger;
import app.login.data.AppUtil;

import fenvifen.union.sdk.common.util.RequestUrl;
import fenvifen.union.sdk.download.DownloadResult;
import sdk.util.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {

    private static OkHttpClient client;

    private static SslUtils.SslConfig sslConfig;

    private static CommonParamsInterceptor commonParamsInterceptor;

    private static GzipRequestInterceptor gzipInterceptor;

    private static RequestManager instance;

    static {
        // These must be set before initClient runs, because it reads sslConfig and both
        // interceptors. The instance is created even when the client build fails.
        sslConfig = SslUtils.createSslConfig();
        commonParamsInterceptor = new CommonParamsInterceptor();
        gzipInterceptor = new GzipRequestInterceptor();
        initClient();

        instance = new RequestManager();
    }

    /**
     * Turns name/value pairs into a URL-encoded form body. Pairs with an empty name or value are
     * dropped, and a null or empty list yields an empty form.
     */
    static RequestBody buildFormBody(List<HeaderPair> headers) {
        FormBody.Builder formBody = new FormBody.Builder();
        if (headers != null && !headers.isEmpty()) {
            for (HeaderPair param : headers) {
                if (!TextUtils.isEmpty(param.getName()) && !TextUtils.isEmpty(param.getValue())) {
                    formBody.add(param.getName(), param.getValue());
                }
            }
        }
        return formBody.build();
    }

    /**
     * Throws with a fixed message when the value is null, otherwise returns it unchanged; only
     * getClient calls it.
     */
    private static <T> T requireInstance(T instance){
        if(instance == null) {
            throw new NullPointerException("please call OkHttpUtils.getInstance() for OkHttpClient!");
        }else {
            return instance;
        }
    }

    public static RequestManager getInstance() {
        // 静态初始化时SDK还未启动则客户端为空,此时再创建
        if (client == null) {
            initClient();
        }
        return instance;
    }

    private static void initClient() {
        try {
            // Any exception here, such as a null context reaching PersistentCookieStore, is caught
            // below and leaves client null until the next getInstance.
            CookieManager cookieManager = new CookieManager(
                    new PersistentCookieStore(GameSdk.getInstance().getContext()),
                    CookiePolicy.ACCEPT_ALL);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // All three timeouts are 10 seconds, and the next line restricts connections to
            // HTTP/1.1.
            builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
            builder.readTimeout(10000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(10000, TimeUnit.MILLISECONDS);
            builder.protocols(Collections.unmodifiableList(Collections.singletonList(Protocol.HTTP_1_1)));
            builder.hostnameVerifier(SslUtils.hostnameVerifier);
            // Cookies pass through the persistent store, so they are loaded from and saved to
            // preferences across restarts, and ACCEPT_ALL keeps cookies from any host.
            builder.cookieJar(new JavaNetCookieJar(cookieManager));
            builder.sslSocketFactory(sslConfig.sslSocketFactory, sslConfig.trustManager);
            // Application interceptors run in the order added, so the common-params interceptor
            // sees each request before the gzip interceptor does.
            builder.addInterceptor(commonParamsInterceptor);
            builder.addInterceptor(gzipInterceptor);
            HttpLoggingInterceptor networkInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {

                @Override
                public void log(String message) {
                    Logger.debug("Retrofit", message);
                }
            });
            // 添加网络请求时请求信息等拦截打印
            networkInterceptor.setLevel(AppUtil.isDebuggable(GameSdk.getInstance().getContext()) ? (HttpLoggingInterceptor.Level.BODY) : (HttpLoggingInterceptor.Level.NONE));
            // Added as a network interceptor, the logger sees requests as sent on the wire, and it
            // logs full bodies only when the app is debuggable.
            builder.addNetworkInterceptor(networkInterceptor);

            client = builder.build();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Blocking GET that hands the raw Response to DownloadResult without parsing. Headers with an
     * empty name or value are skipped, and addHeader keeps duplicates.
     */
    public DownloadResult execute(final String url, List<HeaderPair> headers) throws IOException {
        Request.Builder builder = new Request.Builder();
        if (headers != null && !headers.isEmpty()) {
            for (HeaderPair param : headers) {
                if (!TextUtils.isEmpty(param.getName()) && !TextUtils.isEmpty(param.getValue())) {
                    builder.addHeader(param.getName(), param.getValue());
                }
            }
        }
        builder.url(url);
        Request request = builder.build();
        return new DownloadResult(client.newCall(request).execute());
    }

    public DownloadResult execute(final String url, List<HeaderPair> headers, String userAgent)throws IOException {
        Request.Builder builder = new Request.Builder();
        if (headers != null && !headers.isEmpty()) {
            for (HeaderPair param : headers) {
                if (!TextUtils.isEmpty(param.getName()) && !TextUtils.isEmpty(param.getValue())) {
                    builder.addHeader(param.getName(), param.getValue());
                }
            }
        }
        // The User-Agent is added rather than set, so one also passed in headers is sent twice.
        if (!TextUtils.isEmpty(userAgent)) {
            builder.addHeader("User-Agent", userAgent);
        }
        builder.url(url);
        builder.get();
        Request request = builder.build();
        return new DownloadResult(client.newCall(request).execute());
    }

    public OkHttpClient getClient() {
        requireInstance(client);
        return client;
    }

    /**
     * Sends at most one header, skipped when null or empty, and returns the body text after
     * parseResponse.
     */
    public String get(String url, HeaderPair param) throws IOException, JSONException {
        Request.Builder builder = new Request.Builder();
        if (param != null && !TextUtils.isEmpty(param.getName()) && !TextUtils.isEmpty(param.getValue())) {
            builder.addHeader(param.getName(), param.getValue());
        }
        builder.url(url);
        Request request = builder.build();
        return executeSync(request);
    }

    /**
     * Both exception types are rethrown unchanged; only I/O failures print a stack trace first.
     */
    private String executeSync(Request request) throws IOException, JSONException {
        try {
            Response response = client.newCall(request).execute();
            return parseResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (JSONException e) {
            throw e;
        }
    }

    /**
     * 视频上传接口
     *
     * @param type 为 2 时按视频 id 提交，其他值上传视频文件
     */
    public void uploadVideo(Context context, String url, String videoPath, int type, String videoId, final ResponseCallback responseCallback) {
        // The login token and open id come from a JSON string saved under "third_party_scope".
        // Invalid JSON there reaches the catch below and reports -2001.
        String scope = GameSdk.getInstance().getPrefs().getString("third_party_scope", "");
        if (!TextUtils.isEmpty(scope)) {
            try {
                JSONObject jsonObject = new JSONObject(scope);
                String loginToken = jsonObject.optString("auto_login_token", "");
                String openId = jsonObject.optString("open_id");
                if (type != 2) {
                    File file = new File(videoPath);
                    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                    MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                    multipartBuilder.setType(MultipartBody.FORM);
                    multipartBuilder.addFormDataPart("open_id", openId);
                    multipartBuilder.addFormDataPart("login_token", loginToken);
                    multipartBuilder.addFormDataPart("app_id", GameSdk.getInstance().getPrefs().getString("local_appID", ""));
                    multipartBuilder.addFormDataPart("video_mime_type", "video/mp4");

                    // The file part is named "video" and carries the file's own name, after the
                    // plain fields open_id, login_token, app_id and video_mime_type.
                    multipartBuilder.addFormDataPart("video", file.getName(), fileBody);
                    multipartBuilder.build();

                    MultipartBody body = multipartBuilder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(url);
                    requestBuilder.post(body);
                    Request request = requestBuilder.build();
                    // Both callbacks run on an OkHttp worker thread, not the caller's thread, so a
                    // caller that updates UI has to switch threads.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (responseCallback != null) {
                                // -2000 marks a transport failure, while -2001 in this method
                                // marks a JSON or missing-scope problem.
                                responseCallback.onFailure(new ApiException(-2000, e.getMessage()));
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String result = response.body().string();
                            try {
                                JSONObject res = new JSONObject(result);
                                String message = res.optString("message");
                                if ("success".equals(message)) {
                                    if (responseCallback != null) {
                                        responseCallback.onSuccess(result);
                                    }
                                } else {
                                    if (responseCallback != null) {
                                        // getJSONObject throws when "data" is missing, so such a
                                        // reply ends in the -2001 branch below without the
                                        // server's error code.
                                        JSONObject data = res.getJSONObject("data");
                                        int error_code = data.optInt("error_code");
                                        String error_msg = data.optString("error_msg");
                                        responseCallback.onFailure(new ApiException(error_code, error_msg));
                                    }
                                }
                            } catch (JSONException e) {
                                if (responseCallback != null) {
                                    responseCallback.onFailure(new ApiException(-2001, e.getMessage()));
                                }
                            }

                        }
                    });
                } else {
                    // Type 2 sends the ids as form fields through request(), which adds the
                    // timestamp and drives the callback. An exception thrown while starting that
                    // call is only printed.
                    RequestUrl urlBuilder = new RequestUrl(url);
                    List<HeaderPair> headers = new ArrayList<>();
                    headers.add(new HeaderPair("open_id", openId));
                    headers.add(new HeaderPair("login_token", loginToken));
                    headers.add(new HeaderPair("app_id", GameSdk.getInstance().getPrefs().getString("local_appID", "")));
                    headers.add(new HeaderPair("video_id", videoId));
                    headers.add(new HeaderPair("package", context.getPackageName()));
                    try {
                        request(urlBuilder.toString(), headers, responseCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException exception) {
                exception.printStackTrace();
                if (responseCallback != null) {
                    responseCallback.onFailure(new ApiException(-2001, exception.getMessage()));
                }
            }

        } else if (responseCallback != null) {
            // 没有抖音授权信息,无法上传
            responseCallback.onFailure(new ApiException(-2001, "no third_party_scope"));
        }

    }

    /**
     * 提交数据
     */
    public void request(String url, List<HeaderPair> headers, final ResponseCallback responseCallback) {
        RequestBody requestBody = buildFormBody(headers);
        // The timestamp is joined with a literal "?", so url must not already carry a query
        // string. For example, ".../submit" becomes ".../submit?timestamp=" followed by the
        // current time in milliseconds.
        String callUrl = url + "?timestamp=" + System.currentTimeMillis();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(callUrl);
        requestBuilder.post(requestBody);
        //创建Request
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (responseCallback != null) {
                    // Transport failures use the message-only ApiException constructor, unlike
                    // uploadVideo's -2000 code.
                    responseCallback.onFailure(new ApiException(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so the response is not read again
                // below.
                String result = response.body().string();
                try {
                    JSONObject res = new JSONObject(result);
                    String message = res.optString("message");
                    if (!"success".equals(message)) {
                        String logId = response.header("x-tt-logid");
                        if (TextUtils.isEmpty(logId)) {
                            logId = response.header("X-TT-LOGID");
                        }
                        res.put("logid", logId);
                        JSONObject data = res.optJSONObject("data");
                        if (data != null) {
                            String error_msg = data.optString("error_msg");
                            int error_code = data.optInt("error_code");
                            if (responseCallback != null) {
                                ApiException apiException = new ApiException(error_code, error_msg);
                                // When a log id header is present, it replaces error_msg as the
                                // exception message while error_code is kept. For example, code
                                // 1001 with a log id reports that id as the message.
                                if (!TextUtils.isEmpty(logId)) {
                                    apiException.setMessage(logId);
                                }
                                responseCallback.onFailure(apiException);
                            }
                        } else {
                            if (responseCallback != null) {
                                // Without a data object, the failure carries only the message
                                // field, which is an empty string when the reply had none.
                                responseCallback.onFailure(new ApiException(message));
                            }
                        }
                    } else {
                        if (responseCallback != null) {
                            responseCallback.onSuccess(result);
                        }

                    }
                } catch (JSONException e) {
                    // A body that is not JSON, such as an HTML error page, is reported as a
                    // failure with the parser's message.
                    e.printStackTrace();
                    if (responseCallback != null) {
                        responseCallback.onFailure(new ApiException(e.getMessage()));
                    }
                }

            }
        });
    }

    /**
     * Blocking counterpart of request(). It builds the same form body but adds no timestamp, and
     * it returns the body text through parseResponse.
     */
    public String post(String url, List<HeaderPair> headers) throws IOException, JSONException {
        AppLogger.log("FenviFenLog", "syncPost() url:" + url);
        RequestBody requestBody = buildFormBody(headers);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(requestBody);
        //创建Request
        Request request = requestBuilder.build();
        try {
            String result = executeSync(request);
            AppLogger.log("FenviFenLog", "syncPost() res:" + result);
            return result;
        } catch (IOException e) {
            throw e;
        } catch (JSONException e) {
            throw e;
        }
    }

    private void appendLogId(Response response, JSONObject res) throws JSONException {
        String logId = response.header("x-tt-logid");
        if (TextUtils.isEmpty(logId)) {
            logId = response.header("X-TT-LOGID");
        }
        // With no log id header, put receives null, which removes the key, so no "logid" field
        // appears.
        res.put("logid", logId);
    }

    /**
     * The HTTP status code is not consulted; only the message field decides. Success returns the
     * body text unchanged, anything else returns the re-serialized JSON with logid added, and a
     * body that is not JSON throws JSONException.
     */
    private String parseResponse(Response response) throws IOException, JSONException {
        String result = response.body().string();
        JSONObject res = new JSONObject(result);
        String message = res.optString("message");
        if (!"success".equals(message)) {
            appendLogId(response, res);
            return res.toString();
        } else {
            return result;
        }
    }
}

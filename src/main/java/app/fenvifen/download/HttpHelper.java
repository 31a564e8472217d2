/*
 * Performs blocking HTTP calls with OkHttp for the download library's network handler and passes
 * the response body text, or the failure, to its NetworkCallback. GET uses a default client, while
 * POST uses createHttpClient and a form body built from the parameter map.
 */
package app.fenvifen.download;

import downloader.api.core.DownloadConfig.NetworkCallback;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpHelper {
    /**
     * Builds a client with 60-second connect and read timeouts that retries after a connection
     * failure.
     */
    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(true);
        return builder.build();
    }

    public static void httpGet(String url, NetworkCallback callback) {
        // A default client, so GET does not get the timeouts or retry setting from
        // createHttpClient.
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        // A failed call is reported to the callback with its IOException.
        try {
            Response response = client.newCall(request).execute();
            // A null body reports onError(null); otherwise the whole body is read as a string and
            // passed to onResponse.
            if (response == null || response.body() == null) {
                callback.onError(null);
            } else {
                callback.onResponse(response.body().string());
            }
        } catch (IOException e) {
            callback.onError(e);
        }
    }

    public static void httpPost(String url, Map<String, Object> map, NetworkCallback callback) {
        // A null map posts an empty form.
        if (map == null) {
            map = new HashMap<>();
        }
        OkHttpClient client = createHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            String value = "";
            if (entry.getValue() != null) {
                // Values are cast to String, so a non-String value throws ClassCastException
                // before any request is sent, and the IOException catch below does not handle it.
                // Null values are sent as empty strings.
                value = (String) entry.getValue();
            }
            formBuilder.add(key, value);
        }
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();
        try {
            // Handles the response the same way as httpGet.
            Response response = client.newCall(request).execute();
            if (response == null || response.body() == null) {
                callback.onError(null);
            } else {
                callback.onResponse(response.body().string());
            }
        } catch (IOException e) {
            callback.onError(e);
        }
    }
}

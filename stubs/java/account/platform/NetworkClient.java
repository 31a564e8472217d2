package account.platform;

import android.content.Context;

import java.util.Map;

/** Stand-in for the account SDK's network client, which the app supplies: GET and form POST. */
public interface NetworkClient {
    int getErrorCode(Context context, Throwable throwable);

    String get(int code, String url) throws Exception;

    String post(int code, String url, Map<String, String> params) throws Exception;
}

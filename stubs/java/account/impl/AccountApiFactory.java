package account.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import account.api.AccountApi;
import account.api.model.ApiResponse;
import account.mobile.callback.SendCodeCallback;
import account.mobile.callback.SmsLoginCallback;
import account.mobile.data.BaseResponseData;
import account.mobile.data.SendCodeData;
import account.mobile.data.SmsLoginData;
import netconfig.NetworkConfig;
import netconfig.manager.NetworkConfigManager;
import sdk.api.ApiUrls;

/**
 * Stand-in for the account SDK's client factory. The client posts to the account server's
 * send_code and sms/authorize (ApiUrls) through the network client the app gave
 * NetworkConfigManager, so the session cookie of a sign-in lands in the app's cookie jar.
 */
public class AccountApiFactory {
    /** The account server's error for "pass the slider first". */
    static final int NEED_CAPTCHA = 1105;

    public static AccountApi create(Context context) {
        return new Client();
    }

    static class Client implements AccountApi {
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void sendCode(String mobile, String captcha, int type, SendCodeCallback callback) {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("type", String.valueOf(type));
            if (captcha != null) {
                params.put("captcha", captcha);
            }
            new Thread(() -> {
                ApiResponse<SendCodeData> response = new ApiResponse<>();
                response.data = new SendCodeData();
                JSONObject data = post(ApiUrls.SEND_CODE_URL, params, response, response.data);
                response.data.retryTime = data.optInt("retry_time");
                response.data.verifyScene = data.optInt("verify_scene");
                response.captcha = data.optString("captcha", null);
                main.post(() -> {
                    if (response.data.errorCode == 0) {
                        callback.onSuccess(response);
                    } else if (response.data.errorCode == NEED_CAPTCHA) {
                        callback.onNeedSecureCaptcha(response);
                    } else {
                        callback.onError(response, response.data.errorCode);
                    }
                });
            }, "account-send-code").start();
        }

        @Override
        public void smsLogin(String mobile, String code, String captcha, SmsLoginCallback callback) {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("code", code);
            new Thread(() -> {
                ApiResponse<SmsLoginData> response = new ApiResponse<>();
                response.data = new SmsLoginData();
                post(ApiUrls.SMS_AUTHORIZE_URL, params, response, response.data);
                main.post(() -> {
                    if (response.data.errorCode == 0) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response, response.data.errorCode);
                    }
                });
            }, "account-sms-login").start();
        }

        /** Posts the form and fills the reply's error fields; returns the reply's data (or {}). */
        private JSONObject post(String url, Map<String, String> params, ApiResponse<?> response,
                                BaseResponseData result) {
            JSONObject json;
            try {
                NetworkConfig config = NetworkConfigManager.getConfig();
                if (config == null) {
                    throw new IllegalStateException("network config is not set");
                }
                json = new JSONObject(config.getNetworkClient().post(0, url, params));
            } catch (Exception e) {
                json = new JSONObject();
                result.errorCode = -1;
                result.errorMsg = String.valueOf(e.getMessage());
            }
            response.rawResponse = new ApiResponse.RawResponse();
            response.rawResponse.json = json;
            result.result = json;
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            if (result.errorCode == 0 && !"success".equals(json.optString("message"))) {
                result.errorCode = data.optInt("error_code", -1);
                result.errorMsg = data.optString("error_msg");
            }
            response.errorMsg = result.errorMsg;
            return data;
        }
    }
}

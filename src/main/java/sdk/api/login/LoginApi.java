/*
 * Runs the login-related HTTP calls (guest, auto, authorized, bind and captcha refresh) as queued
 * tasks and reports each outcome to an AuthHandler. Each public method builds a task that pairs an
 * endpoint from ApiUrls with a request object. When the task runs, BaseHttpTask checks the context
 * and the network and asks the subclass for parameters. FormApiTask then turns those into a query
 * URL, and RequestManager fetches it. The JSON envelope is checked before the subclass fills the
 * request object from its data. That same object, carrying either results or error fields, goes to
 * the handler as msg.obj with what 10 or 11.
 */
package sdk.api.login;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import app.login.data.AppUtil;
import com.ss.union.login.sdk.model.LoginResultParser;
import sdk.api.ApiUrls;
import login.request.ApiRequest;
import login.request.AuthorizedLoginRequest;
import login.request.AutoLoginRequest;
import login.request.BindRequest;
import login.request.CaptchaMessage;
import login.request.GuestLoginRequest;
import app.login.PriorityTask;
import applog.net.HeaderPair;
import applog.net.RequestManager;
import sdk.util.AuthHandler;
import sdk.util.Logger;
import sdk.util.NetUtil;
import sdk.util.ResourceUtils;
import sdk.util.StringUtils;
import ads.sdk.GameSdk;
import common.config.AppConfig;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginApi {
    /**
     * Holds the application context weakly, and instance methods read it at call time. A cleared
     * reference reaches the task as null and ends as error -18 in performRequest.
     */
    private WeakReference<Context> contextRef;

    public LoginApi(Context context) {
        // Keeping the application context ties tasks to no Activity; a null context argument
        // throws here.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * 游客登录
     *
     * @param context 上下文
     */
    public static void guestLogin(Context context, AuthHandler authHandler) {
        // Static entry point: the caller's context is stored as given, not its application
        // context, unlike the instance methods.
        GuestLoginTask task = new GuestLoginTask(context, authHandler);
        task.enqueue();
    }

    /**
     * 自动登录
     */
    public static void autoLogin(Context context, AuthHandler authHandler, String loginToken, String bdDid, String bdGuestId) {
        // Only loginToken and bdDid become request parameters; bdGuestId travels only inside the
        // request object.
        AutoLoginTask task = new AutoLoginTask(context, authHandler, loginToken, bdDid, bdGuestId);
        task.enqueue();
    }

    /**
     * 刷新图形验证码
     */
    public void refreshCaptcha(AuthHandler authHandler, int type) {
        RefreshCaptchaTask task = new RefreshCaptchaTask(contextRef.get(), authHandler, type);
        task.enqueue();
    }

    private static class RefreshCaptchaTask extends FormApiTask<CaptchaMessage> {
        RefreshCaptchaTask(Context context, AuthHandler listener, int type) {
            // Goes to the auth host. The captcha type is the only parameter and is also kept on
            // the CaptchaMessage.
            super(context, listener, ApiUrls.REFRESH_CAPTCHA_URL, new CaptchaMessage(type));
        }

        @Override
        protected Map<String, String> buildParams(CaptchaMessage message) {
            Map<String, String> map = new HashMap<>();

            // 图形验证码类型
            map.put("type", String.valueOf(message.type));

            return map;
        }

        @Override
        protected void parseResponse(JSONObject data, CaptchaMessage message) {
            // optString yields an empty string when captcha is absent, so a success reply can
            // still leave no URL.
            message.captchaUrl = data.optString("captcha");
        }
    }

    /**
     * 绑定登录方式
     */
    public void bindAccount(AuthHandler authHandler, ApiRequest.LoginType loginType, String openId, String code) {
        BindTask task = new BindTask(contextRef.get(), authHandler, loginType, openId, code);
        task.enqueue();
    }

    private static class BindTask extends FormApiTask<BindRequest> {
        /**
         * loginType is kept both here and inside the BindRequest; openId and code are sent as
         * given.
         */
        private ApiRequest.LoginType loginType;
        private String openId;
        private String code;

        BindTask(Context context, AuthHandler authHandler, ApiRequest.LoginType loginType, String openId, String code) {
            super(context, authHandler, ApiUrls.BIND_URL, new BindRequest(loginType));

            this.loginType = loginType;
            this.openId = openId;
            this.code = code;
        }

        @Override
        protected Map<String, String> buildParams(BindRequest message) {
            Map<String, String> map = new HashMap<>();

            map.put("app_id", GameSdk.getInstance().getAppId());
            map.put("open_id", openId);
            map.put("login_type", this.loginType.getValue());
            map.put("code", code);
            // A null client key or openId is dropped by FormApiTask, so the server sees the key
            // missing rather than empty.
            map.put("client_key", getClientKey(loginType));

            return map;
        }

        @Override
        protected void parseResponse(JSONObject data, BindRequest message) {
            try {
                // When parsing fails, only errorCode is set. performRequest still returns true, so
                // the handler receives 10 and must check errorCode as well.
                message.loginResult = LoginResultParser.parse(data);
            } catch (Exception e) {
                message.errorCode = AppUtil.toErrorCode(contextRef.get(), e);
            }
        }
    }

    /**
     * 授权登录接口
     */
    public void authorizedLogin(AuthHandler authHandler, String code, ApiRequest.LoginType loginType) {
        // The URL is passed in rather than fixed inside the task, unlike the other tasks.
        AuthorizedLoginTask task = new AuthorizedLoginTask(contextRef.get(), authHandler, ApiUrls.AUTHORIZED_LOGIN_URL, code, new AuthorizedLoginRequest(loginType));
        task.enqueue();
    }

    private static class AuthorizedLoginTask extends FormApiTask<AuthorizedLoginRequest> {
        private String code;

        AuthorizedLoginTask(Context context, AuthHandler listener, String url, String code, AuthorizedLoginRequest request) {
            super(context, listener, url, request);
            this.code = code;
        }

        /**
         * Lets buildParams take the type from the request object; it delegates to the outer static
         * lookup.
         */
        private String getClientKey(AuthorizedLoginRequest message) {
            return LoginApi.getClientKey(message.loginType);
        }

        @Override
        protected Map<String, String> buildParams(AuthorizedLoginRequest message) {
            Map<String, String> map = new HashMap<>();

            // bd_did comes from the global AppConfig here, whereas AutoLoginTask reads it from its
            // request object.
            map.put("bd_did", AppConfig.getBdDid());
            map.put("code", code);
            map.put("login_type", message.loginType.getValue());
            map.put("app_id", GameSdk.getInstance().getAppId());
            map.put("client_key", getClientKey(message));

            return map;
        }

        @Override
        protected void parseResponse(JSONObject data, AuthorizedLoginRequest message) {
            try {
                message.loginResult = LoginResultParser.parse(data);
            } catch (Exception e) {
                message.errorCode = AppUtil.toErrorCode(contextRef.get(), e);
            }
        }
    }

    /**
     * 根据登录方式返回对应的 client_key
     */
    private static String getClientKey(ApiRequest.LoginType type) {
        // Maps login type to client key: TT and PHONE both use the default app id, and DY uses its
        // own id. Any other type gives null, which FormApiTask then leaves out of the URL.
        switch (type) {
            case LOGIN_TYPE_TT:
                return GameSdk.getInstance().getDefaultAppId();
            case LOGIN_TYPE_DY:
                return GameSdk.getInstance().getDyAppId();
            case LOGIN_TYPE_PHONE:
                return GameSdk.getInstance().getDefaultAppId();
            default:
                return null;
        }
    }

    private static class GuestLoginTask extends FormApiTask<GuestLoginRequest> {
        GuestLoginTask(Context context, AuthHandler authHandler) {
            // Sends only the app id and the global bd_did, with no user credential.
            super(context, authHandler, ApiUrls.GUEST_LOGIN_URL, new GuestLoginRequest());
        }

        @Override
        protected Map<String, String> buildParams(GuestLoginRequest message) {
            Map<String, String> map = new HashMap<>();

            map.put("app_id", GameSdk.getInstance().getAppId());
            map.put("bd_did", AppConfig.getBdDid());

            return map;
        }

        @Override
        protected void parseResponse(JSONObject data, GuestLoginRequest message) {
            try {
                message.loginResult = LoginResultParser.parse(data);
            } catch (Exception e) {
                message.errorCode = AppUtil.toErrorCode(contextRef.get(), e);
            }
        }
    }

    private static class AutoLoginTask extends FormApiTask<AutoLoginRequest> {
        AutoLoginTask(Context context, AuthHandler authHandler, String loginToken, String bdDid, String bdGuestId) {
            // The token and ids are stored in AutoLoginRequest, and buildParams reads them back
            // from it.
            super(context, authHandler, ApiUrls.AUTO_LOGIN_URL, new AutoLoginRequest(loginToken, bdDid, bdGuestId));
        }

        @Override
        protected Map<String, String> buildParams(AutoLoginRequest message) {
            Map<String, String> map = new HashMap<>();

            map.put("login_token", message.loginToken);
            map.put("bd_did", message.bdDid);

            return map;
        }

        @Override
        protected void parseResponse(JSONObject data, AutoLoginRequest message) {
            try {
                message.loginResult = LoginResultParser.parse(data);
                // Copies the login type from the parsed result. If parsing throws or returns null,
                // this assignment is skipped or throws, and only errorCode changes.
                message.loginType = message.loginResult.loginType;
            } catch (Exception e) {
                message.errorCode = AppUtil.toErrorCode(contextRef.get(), e);
            }
        }
    }

    private static abstract class FormApiTask<T extends ApiRequest> extends BaseHttpTask<T> {
        FormApiTask(Context context, AuthHandler listener, String path, T message) {
            super(context, listener, path, message);
        }

        @Override
        protected final String buildRequestUrl(String path, Map<String, String> params) {
            List<HeaderPair> paramsList = new ArrayList<>();

            // 跳过键或值为空的参数
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // For example, {app_id=42, open_id=""} yields a URL with app_id only; a null
                    // key or value is skipped the same way.
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        paramsList.add(new HeaderPair(entry.getKey(), entry.getValue()));
                    }
                }
            }

            // Parameters travel as a query string, and performRequest fetches this URL with a GET.
            // Because the method is final, every login task builds its URL the same way.
            return NetUtil.buildUrl(path, paramsList);
        }
    }

    /**
     * Template for every call: subclasses supply the parameters and the response parsing, and run
     * ties the steps together when PriorityTask invokes it after enqueue.
     */
    private static abstract class BaseHttpTask<T extends ApiRequest> extends PriorityTask {
        /**
         * Read by the subclasses' parseResponse methods for error mapping. It may be cleared by
         * GC, which gives them a null context.
         */
        WeakReference<Context> contextRef;
        private AuthHandler listener;
        private T message;
        private String path;

        BaseHttpTask(Context context, AuthHandler listener, String path, T message) {
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
            this.message = message;
            this.path = path;
        }

        protected abstract String buildRequestUrl(String path, Map<String, String> params);

        protected abstract Map<String, String> buildParams(T message);

        protected abstract void parseResponse(JSONObject data, T message);

        @Override
        public final void run() {
            // The timing covers the checks, the request and parsing, and elapsedMs is set on both
            // outcomes.
            long start = System.currentTimeMillis();
            boolean result = false;
            try {
                result = performRequest();
            } catch (Throwable e) {
                e.printStackTrace();
                message.errorCode = AppUtil.toErrorCode(contextRef.get(), e);
            }

            message.elapsedMs = System.currentTimeMillis() - start;
            // 成功发送 10，失败发送 11
            if (listener != null) {
                // The handler reads results and error fields from the same request object in
                // msg.obj. Without a listener the outcome is discarded.
                Message msg = listener.obtainMessage(result ? 10 : 11);
                msg.obj = message;
                listener.sendMessage(msg);
            }
        }

        private boolean performRequest() throws JSONException {
            // -18 also covers an empty reply and a failed fetch below, so on its own it does not
            // tell which step failed.
            if (contextRef.get() == null) {
                message.errorCode = -18;
                return false;
            }

            // -12 with the localized network tip is the only failure detected before any
            // parameters are built.
            if (NetUtil.getNetworkType(contextRef.get()) == NetUtil.NetworkType.NONE) {
                message.errorCode = -12;
                message.errorMessage = contextRef.get().getString(ResourceUtils.getInstance().getResourceId("string", "game_sdk_network_error_tips"));
                return false;
            }

            String response = null;
            try {
                Map<String, String> params = buildParams(message);
                String requestUrl = buildRequestUrl(path, params);

                response = RequestManager.getInstance().get(requestUrl, null);
            } catch (Exception e) {
                e.printStackTrace();
                message.errorCode = -18;
                message.errorMessage = e.getMessage();
                if (e instanceof SocketTimeoutException) {
                    message.errorMessage = contextRef.get().getString(ResourceUtils.getInstance().getResourceId("string", "game_sdk_network_error_tips"));
                }
            }

            if (StringUtils.isEmpty(response)) {
                message.errorCode = -18;
                return false;
            }

            JSONObject json = new JSONObject(response);
            // getString throws if the message key is missing, and run's catch turns that into an
            // error code.
            String messageType = json.getString("message");

            // Any value other than success fails. Only error fills in details; other values just
            // log and return false.
            if (!"success".equals(messageType)) {
                if ("error".equals(messageType)) {
                    message.logId = json.optString("logid");

                    JSONObject data = json.getJSONObject("data");
                    // A session_expired name short-circuits to -24 before error_code is read, so
                    // its message, captcha and alert text are not copied.
                    if ("session_expired".equals(data.optString("name"))) {
                        message.errorCode = -24;
                        return false;
                    }

                    // Falls back to the current errorCode when the server omits error_code.
                    // error_msg is preferred, and description is used only when error_msg is
                    // empty.
                    message.errorCode = data.optInt("error_code", message.errorCode);
                    message.errorMessage = data.optString("error_msg");
                    if (TextUtils.isEmpty(message.errorMessage)) {
                        message.errorMessage = data.optString("description");
                    }
                    // captcha and alert_text become empty strings when absent.
                    message.captcha = data.optString("captcha");
                    message.alertText = data.optString("alert_text");
                }

                Logger.logError("AbsHttpApiThread", "request failed: " + path + " ->\n" + response);

                return false;
            }

            // getJSONObject throws when data is missing, and run reports that as failure.
            JSONObject data = json.getJSONObject("data");
            if (data != null) {
                parseResponse(data, message);
            }

            return true;
        }
    }
}

package login.request;

import android.text.TextUtils;

import com.ss.union.login.sdk.model.LoginResultParser;

/**
 * Base of the request objects that LoginApi fills and hands back as the message obj: on success
 * the user in loginResult, on failure the error fields.
 */
public abstract class ApiRequest {

    /**
     * Login channels; getValue() is the login_type sent to and returned by the server.
     */
    public enum LoginType {
        LOGIN_TYPE_TT("toutiao"),
        LOGIN_TYPE_DY("douyin"),
        LOGIN_TYPE_PHONE("phone"),
        LOGIN_TYPE_CLOUD_PHONE("app_cloud_mobile"),
        LOGIN_TYPE_GUEST("guest");

        private final String value;

        LoginType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public int errorCode;
    public String errorMessage;
    public String logId;
    /**
     * Captcha image (Base64) the server sends with an error that needs one.
     */
    public String captcha;
    public String alertText;
    public String captchaUrl;
    public int captchaType;
    /**
     * Time from enqueue to reply.
     */
    public long elapsedMs;
    /**
     * The user the server answered with; null for a failure.
     */
    public LoginResultParser loginResult;

    /**
     * A failure the screen can act on: one with a server or local error code.
     */
    public boolean isValid() {
        return errorCode != 0;
    }

    public boolean isCaptchaRequired() {
        return !TextUtils.isEmpty(captcha) || !TextUtils.isEmpty(captchaUrl);
    }

    /**
     * The server asks the user to wait (alert text) rather than to solve a captcha.
     */
    public boolean isCaptchaPending() {
        return !isCaptchaRequired() && !TextUtils.isEmpty(alertText);
    }
}

package login.request;

/**
 * A captcha refresh; the new image comes back in captchaUrl.
 */
public class CaptchaMessage extends ApiRequest {
    public int type;

    public CaptchaMessage(int type) {
        this.type = type;
        this.captchaType = type;
    }
}

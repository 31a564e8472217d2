/*
 * Request object that adds nothing to the base's error, captcha and result fields.
 */
package login.request;

public class CaptchaCheckRequest extends ApiRequest {
}

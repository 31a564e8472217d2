package app.verify.runner;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import app.verify.VerifyConfig;

/**
 * Stand-in for the slider captcha SDK's runner: the address of the slider page on the captcha
 * server (the auth host's /captcha/verify_page) for this app, device and check.
 */
public class VerifyRunner {
    private final VerifyConfig config;
    private String host;

    public VerifyRunner(VerifyConfig config) {
        this.config = config;
    }

    public void init(Context context) {
        host = System.getProperty("auth.host", "https://auth.example");
    }

    public String fetchVerifyUrl(Activity activity, int type) {
        return Uri.parse(host + "/captcha/verify_page").buildUpon()
                .appendQueryParameter("aid", config.getAppId())
                .appendQueryParameter("did", config.getDeviceId())
                .appendQueryParameter("lang", config.getLanguage())
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("challenge_code", String.valueOf(config.getChallengeCode()))
                .build().toString();
    }

    /** Nothing runs between fetches, so there is nothing to stop. */
    public void cancel() {
    }
}

package app.verify;

import android.content.Context;

/** Stand-in for the slider captcha SDK's settings: the app, device and language the slider page is asked for, and the check. */
public class VerifyConfig {
    public enum TuringRegion {
        REGION_CHINA
    }

    /** How the verify dialog looks. */
    public static class DialogConfig {
        public int themeResId = StyleIds.DialogTheme;
    }

    private final Context context;
    private final TuringConfigBuilder builder;
    private final DialogConfig dialogConfig = new DialogConfig();
    private int challengeCode;

    VerifyConfig(Context context, TuringConfigBuilder builder) {
        this.context = context;
        this.builder = builder;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return builder.appId;
    }

    public String getAppVersion() {
        return builder.appVersion;
    }

    public String getChannel() {
        return builder.channel;
    }

    public String getLanguage() {
        return builder.language;
    }

    public String getDeviceId() {
        return builder.deviceId;
    }

    public DialogConfig getDialogConfig() {
        return dialogConfig;
    }

    public int getChallengeCode() {
        return challengeCode;
    }

    /** The server's code for the check the slider answers (1105: send SMS code). */
    public void setChallengeCode(int challengeCode) {
        this.challengeCode = challengeCode;
    }

    public static class TuringConfigBuilder {
        String appId, appVersion, language, channel, deviceId;

        public TuringConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TuringConfigBuilder setAppName(String appName) {
            return this;
        }

        public TuringConfigBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public TuringConfigBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public TuringConfigBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public TuringConfigBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public TuringConfigBuilder setInstallId(String installId) {
            return this;
        }

        public TuringConfigBuilder setAccountId(String accountId) {
            return this;
        }

        public TuringConfigBuilder setSession(String session) {
            return this;
        }

        public TuringConfigBuilder setRegion(TuringRegion region) {
            return this;
        }

        public VerifyConfig build(Context context) {
            return new VerifyConfig(context, this);
        }
    }
}

package app.verify;

/** Stand-in for the slider captcha SDK's own statistics: each one goes to its log. */
class VerifyStats {
    private static VerifyConfig config;

    static void setConfig(VerifyConfig verifyConfig) {
        config = verifyConfig;
    }

    static void reportInitDuration(long millis) {
        VerifyLog.info("BdTuring", "init " + millis + " ms, app " + config.getAppId());
    }

    static void reportVerifyStart(String appId, String channel, String appVersion) {
        VerifyLog.info("BdTuring", "verify start " + appId + " " + channel + " " + appVersion);
    }

    static void reportLowSystemVersion(int type, int sdkInt) {
        VerifyLog.info("BdTuring", "verify " + type + " refused on API " + sdkInt);
    }

    static void onShowStart() {
        VerifyLog.info("BdTuring", "show dialog");
    }

    static void onDialogShown(int type) {
        VerifyLog.info("BdTuring", "dialog shown " + type);
    }

    static void reportVerifyCanceled(int type) {
        VerifyLog.info("BdTuring", "verify canceled " + type);
    }
}

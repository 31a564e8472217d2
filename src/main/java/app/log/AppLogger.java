/*
 * Sends debug, info and error messages to sdk.util.Logger at the matching level. The module
 * overloads put "module: " before the message. Every fixed-step hook ends in log(TAG, ...) at
 * debug level, so all init and login markers share one tag. Some methods only call another member
 * (debug, debugWithModule, logModule, trackLoginFailure, onResendCode, onSendCodeSuccess), so
 * changing the target method changes them too.
 */
package app.log;

import sdk.util.Logger;

/**
 * The SDK's debug log, written through sdk.util.Logger. The module variants put the module name
 * before the message. The no-argument hooks mark the steps of init and login under the tag
 * "FenviFenLog". Not to be confused with the event log engine app.gamelog.db.AppLogger.
 */
public class AppLogger {

    /**
     * Used by every no-argument hook and by logLoginFail. Filtering the debug log on this tag
     * shows the init and login steps in the order they were called.
     */
    private static final String TAG = "FenviFenLog";

    public static void log(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void log(String tag, String module, String msg) {
        // Built by string concatenation: module "pay" and msg "ok" give "pay: ok", and a null
        // module or msg prints as "null".
        Logger.debug(tag, module + ": " + msg);
    }

    /**
     * Same as log(tag, msg), at debug level.
     */
    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    /**
     * Both this method and logModule call the three-argument log, so their output is identical.
     */
    public static void debugWithModule(String tag, String module, String msg) {
        log(tag, module, msg);
    }

    public static void logModule(String tag, String module, String msg) {
        log(tag, module, msg);
    }

    public static void info(String tag, String msg) {
        Logger.info(tag, msg);
    }

    public static void info(String tag, String module, String msg) {
        // Uses the same "module: msg" prefix as the debug overload, but at info level.
        Logger.info(tag, module + ": " + msg);
    }

    public static void error(String tag, String msg) {
        Logger.error(tag, msg);
    }

    public static void error(String tag, String module, String msg) {
        // Same prefix rule at error level.
        Logger.error(tag, module + ": " + msg);
    }

    public static void logInit() {
        log(TAG, "init");
    }

    public static void logInitialized() {
        log(TAG, "initialized");
    }

    public static void logTtAdInit() {
        log(TAG, "ad sdk init");
    }

    public static void logTeaInit() {
        log(TAG, "applog init");
    }

    public static void logThirdPartInit() {
        log(TAG, "third-party sdk init");
    }

    public static void logThirdPartDone() {
        log(TAG, "third-party sdk init done");
    }

    public static void logNotLoggedIn() {
        log(TAG, "login: not logged in");
    }

    public static void logLoggedInUser() {
        log(TAG, "login: a user is logged in");
    }

    public static void logNoUser() {
        log(TAG, "login: no saved user");
    }

    public static void logUserFound() {
        log(TAG, "login: saved user found");
    }

    public static void logLoginScheduled() {
        log(TAG, "login: scheduled");
    }

    public static void logLoginAttempt() {
        log(TAG, "login: attempt");
    }

    public static void logLoginStart() {
        log(TAG, "login: start");
    }

    public static void logAutoLogin() {
        log(TAG, "login: auto login");
    }

    public static void trackAutoLoginStart() {
        log(TAG, "login: auto login start");
    }

    public static void logGuestLogin() {
        log(TAG, "login: guest login");
    }

    public static void trackGuestLoginStart() {
        log(TAG, "login: guest login start");
    }

    public static void logPhoneLogin() {
        log(TAG, "login: phone login");
    }

    /**
     * Example: code 1003 and msg "timeout" log "login: fail 1003 timeout"; a null msg prints as
     * "null".
     */
    public static void logLoginFail(int code, String msg) {
        log(TAG, "login: fail " + code + " " + msg);
    }

    /**
     * Calls logLoginFail, so both methods write the same line.
     */
    public static void trackLoginFailure(int code, String msg) {
        logLoginFail(code, msg);
    }

    public static void logClick() {
        log(TAG, "login: click");
    }

    public static void logCreate() {
        log(TAG, "sms code: view created");
    }

    public static void logCaptchaRequired() {
        log(TAG, "captcha required");
    }

    public static void logVerifyPassed() {
        log(TAG, "verify passed");
    }

    public static void logResend() {
        log(TAG, "sms code: resend");
    }

    /**
     * Calls logResend, so both methods log "sms code: resend".
     */
    public static void onResendCode() {
        logResend();
    }

    public static void onPhoneNextStep() {
        log(TAG, "phone: next step");
    }

    public static void logSendCodeSuccess() {
        log(TAG, "sms code: sent");
    }

    /**
     * Calls logSendCodeSuccess.
     */
    public static void onSendCodeSuccess() {
        logSendCodeSuccess();
    }
}

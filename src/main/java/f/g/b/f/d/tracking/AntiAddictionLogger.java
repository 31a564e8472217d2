/*
 * Sends anti-addiction and real-name tracking events through EventReporter under the "Light_GAME"
 * category, plus an adult-status report through UserInfoReporter. A static table, filled once at
 * class load, turns state codes into small values. These values travel in the duration slot while
 * the event code is 0. The one exception is reportRealNameResult, which puts its result status in
 * the event code slot.
 */
package f.g.b.f.d.tracking;

import com.ss.union.login.sdk.model.LoginResultParser;

import ads.sdk.AntiAddictionConfig;
import ads.sdk.GameSdk;

import login.util.EventReporter;
import account.antiaddiction.RealNameManager;
import f.g.b.f.d.userinfo.RealNameInfo;

import app.login.data.AppData;
import gamebase.account.common.sdk.service.report.UserInfoReporter;

import java.util.HashMap;
import java.util.Map;

public class AntiAddictionLogger {
    /**
     * Several state codes share one value: 105, 106 and 107 all map to 6, 201 and 202 map to 1,
     * and 203 and 204 map to 2. Codes not listed have no entry.
     */
    private static Map<Integer, Integer> eventCodes = new HashMap<>();
    static {
        eventCodes.put(100,1);
        eventCodes.put(101,2);
        eventCodes.put(102,3);
        eventCodes.put(103,4);
        eventCodes.put(104,5);
        eventCodes.put(105,6);
        eventCodes.put(106,6);
        eventCodes.put(107,6);
        eventCodes.put(108,7);
        eventCodes.put(201,1);
        eventCodes.put(202,1);
        eventCodes.put(203,2);
        eventCodes.put(204,2);
        eventCodes.put(205,3);
        eventCodes.put(206,4);
    }

    public static void reportRealNameWindowShow(int stateCode) {
        // Unmapped codes are dropped silently here; the other methods that look codes up have no
        // such guard.
        if (!eventCodes.containsKey(stateCode)) {
            return;
        }
        reportEvent("window_show", "real_name_window"
                , "", eventCodes.get(stateCode));
    }

    /**
     * @param success              实名结果，成功还是失败
     */
    public static void reportRealNameResult(boolean success, int stateCode, int realNameResultStatus) {
        // The Integer from eventCodes unboxes into the long duration. A stateCode with no entry
        // therefore gives null and fails with a NullPointerException. For example, stateCode 106
        // sends duration 6.
        reportEvent("verify_real_name"
                , "real_name_result"
                , success ? "success" : "fail", realNameResultStatus, eventCodes.get(stateCode));
    }

    public static void reportSubmitRealNameClick(int code) {
        // Resolves to the four-argument overload: the looked-up Integer is unboxed and widened to
        // long, so code must be a key of eventCodes.
        reportEvent("click_button"
                , "click_submit_real_name"
                , "", eventCodes.get(code));
    }

    public static void reportCloseRealNameClick(int code) {
        reportEvent("click_button"
                , "click_close_real_name_window"
                , "", eventCodes.get(code));
    }

    public static void reportConfirmClick(int code) {
        reportEvent("click_button"
                , "click_confirm_anti_addiction_window"
                , "", eventCodes.get(code));
    }

    public static void reportRealNameWindowClose() {
        // Account mode is taken as the opposite of sandbox mode, and it selects which close
        // permission is read.
        boolean isAccountMode = !AppData.getInstance().isSandboxMode();
        AntiAddictionConfig config = AntiAddictionConfig.getInstance();
        String value = (isAccountMode ? config.canCloseAccount() : config.canCloseDevice())
                ? "close"
                : "cannot_close";
        // Mode travels as the duration value: 2 for account mode and 1 for device mode.
        long mode = isAccountMode ? 2 : 1;
        reportEvent("window_close_or_not"
                , "real_name_window_close_or_not"
                , value, mode);
    }

    /**
     * 上报通知cp防沉迷时间已到的埋点
     * */
    public static void reportInformTimeUp() {
        reportEvent("inform_cp"
                , "inform_cp_anti_addiction"
                , "inform_time_up",
                0L);
    }

    public static void reportAntiAddictionWindowShow(int code){
        reportEvent("window_show"
                , "anti_addiction_window"
                , "", eventCodes.get(code));
    }


    public static void reportAdultInfo() {
        HashMap<String, Object> params = new HashMap<>();
        int isAdult;

        // A logged-in user supplies the open id, account type and adult flag. Without one, only
        // is_adult is sent, taken from the locally stored real-name info.
        LoginResultParser currentUser = AppData.getInstance().getCurrentUser();

        if (currentUser != null) {
            params.put("open_id", currentUser.openId);
            params.put("account_type", currentUser.accountType);
            isAdult = currentUser.isAdult ? 1 : 0;
        } else {
            RealNameInfo realNameInfo = RealNameManager.getInstance().getLocalRealNameInfo();

            if (realNameInfo.isAdult) {
                isAdult = 1;
            } else {
                isAdult = 0;
            }
        }

        params.put("is_adult", isAdult);

        UserInfoReporter.getInstance(GameSdk.getInstance().getContext()).report(params);
    }


    private static void reportEvent(String eventName, String eventTarget, String eventId, int eventCode, long duration) {
        EventReporter.report("Light_GAME", eventName, eventTarget, eventId, eventCode, duration);
    }

    private static void reportEvent(String eventName, String eventTarget, String eventId, long duration) {
        reportEvent(eventName, eventTarget, eventId, 0, duration);
    }

}

package gamebase.account.common.sdk.service.report;

import android.content.Context;

import login.util.EventReporter;

import java.util.Map;

/**
 * Sends the current user's info (open_id, account_type, is_adult) to the event log, which holds
 * the application context itself.
 */
public class UserInfoReporter {
    private static UserInfoReporter instance;

    public static synchronized UserInfoReporter getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoReporter();
        }
        return instance;
    }

    public void report(Map<String, Object> userInfo) {
        EventReporter.reportEventMap("account", "user_info", userInfo);
    }
}

/*
 * Fetches a replacement app ID on its own background thread and keeps the server's reply in shared
 * preferences. startUpdate starts the thread, and run passes the fixed init-parameter URL to
 * handleUpdate. handleUpdate builds the query, calls the server, decrypts the reply to check three
 * ID fields, and stores the payload. The tracker gets a request event before the call, a result
 * event and an init report on success, and an error event when anything throws.
 */
package applog.net;

import android.content.Context;
import android.util.Log;

import ads.sdk.GameSdk;
import ads.sdk.NetUtils;

import app.log.AppLogger;

import applog.util.CryptoUtils;
import sdk.util.StringUtils;

import sdk.api.ApiUrls;
import login.util.EventReporter;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppIdUpdater extends Thread {
    private final String appId;

    AppIdUpdater(String appId) {
        super("UpdateAppIdThread");
        this.appId = appId;
    }

    /**
     * Returns at once. Each call starts a new thread, so repeated calls can run at the same time,
     * and whichever finishes last decides the stored value.
     */
    public static void startUpdate(String appId) {
        new AppIdUpdater(appId).start();
    }

    private void handleUpdate(String url, String appId) {
        AppLogger.log("FenviFenLog", "handleAppIDUpdate()");
        // The UUID tags this attempt in the query and again in the error event, so a failed
        // request can be matched to its report.
        String uuid = UUID.randomUUID().toString();
        logEvent("request_appid", appId);
        StringBuilder appLogIdUrl = new StringBuilder(url);
        NetUtils.appendParam(appLogIdUrl, "old", appId);
        NetUtils.appendParam(appLogIdUrl, "uuid", uuid);
        NetUtils.appendParam(appLogIdUrl, "timestamp", System.currentTimeMillis() + "");
        String result = null;
        try {
            result = NetUtils.request(0, appLogIdUrl.toString(), null, null);
            AppLogger.log("FenviFenLog", "handleAppIDUpdate() response:" + result);
            // An empty reply ends the attempt quietly, with neither a result event nor an error
            // event.
            if (StringUtils.isEmpty(result)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(result);
            String message = jsonObject.optString("message");
            // Any other message, including a missing one, also ends the attempt without storing or
            // reporting anything.
            if ("success".equals(message)) {
                // data 字段加密密文, 使用decrypt 方法解密出数据
                String data = jsonObject.optString("data");
                String decrypted = CryptoUtils.decrypt(data);
                AppLogger.log("FenviFenLog", "handleAppIDUpdate() decrypt:" + decrypted);
                jsonObject = new JSONObject(decrypted);
                String dy_appId = jsonObject.optString("dy_appID");
                String ad_appId_update = jsonObject.optString("ad_appID");
                String ap_appId = jsonObject.optString("ap_appID");

                // The decrypted JSON is used only for this check, and the value stored is the
                // still-encrypted data string. All three IDs must be non-empty for the write,
                // while the result event below is sent either way.
                if (!StringUtils.isEmpty(dy_appId)
                        && !StringUtils.isEmpty(ad_appId_update)
                        && !StringUtils.isEmpty(ap_appId)) {
                    GameSdk.getInstance().getContext()
                            .getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE)
                            .edit()
                            .putString("appID", data)
                            .apply();
                }
                logEvent("get_appid", data);

                EventReporter.report("init", "get_appid", null);
            }
        } catch (Exception ex) {
            // Network, JSON and decrypt failures all land here, and the stack trace becomes the
            // error event's payload.
            AppLogger.log("FenviFenLog", "exception:" + Log.getStackTraceString(ex));

            JSONObject jo = new JSONObject();
            try {
                jo.put("event_type_value", uuid);
                jo.put("error_mgs", Log.getStackTraceString(ex));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.track("Light_GAME", "request_appid_error", jo);
        }
    }

    /**
     * Sends one tracking event whose only payload field is event_type_value. A JSON failure is
     * printed and the event is still sent.
     */
    private void logEvent(String event_type, String event_type_value) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("event_type_value", event_type_value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.track("Light_GAME", event_type, jo);
    }

    @Override
    public void run() {
        AppLogger.log("FenviFenLog", "UpdateAppIdThread run() "
                + "start current Thread " + Thread.currentThread().getName());
        handleUpdate(ApiUrls.INIT_PARAM_URL, appId);
        AppLogger.log("FenviFenLog", "UpdateAppIdThread run() "
                + "end  current Thread " + Thread.currentThread().getName());
    }
}

package app.bridge;

import android.app.Activity;

import com.alranix.service.UnityMessenger;
import com.ss.union.login.sdk.model.LoginResultParser;

import java.util.Map;

import org.json.JSONObject;

import ads.sdk.GameSdk;
import app.login.data.AppData;
import common.config.AppConfig;
import login.listener.AccountListener;
import sdk.api.ApiException;

/**
 * The game's "TEA" calls: A/B values from the event log's config, events and user data into the
 * event log, the guest check, and the SDK's login, whose user goes to Unity as LoginData ("" when
 * the login fails).
 */
public class GameSdkBridge extends SdkBridge {

    public static void register() {
        instance = new GameSdkBridge();
    }

    @Override
    public String queryValue(String key, String defaultValue) {
        return AppConfig.getAbConfig(key, defaultValue);
    }

    @Override
    public void sendEvent(String event, JSONObject params) {
        EventLogBridge.log(event, params);
    }

    @Override
    public void sendData(Map<String, Object> data) {
        EventLogBridge.log("user_data", data);
    }

    @Override
    public boolean isAvailable(Activity activity) {
        return AppData.getInstance().isGuestLogin();
    }

    @Override
    public void startAuth(Activity activity, AuthConfig config) {
        GameSdk.getInstance().login(activity, new AccountListener() {
            @Override
            public void onUserInfo(LoginResultParser user) {
                UnityMessenger.sendLoginData(user.toJson().toString());
            }

            @Override
            public void onLoginResult(ApiException e) {
                UnityMessenger.sendLoginData("");
            }
        });
    }
}

package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import ads.sdk.SdkFacade;
import app.login.LoginConfig;
import app.login.LoginParams;
import platform.app.unity.UnityConfig;
import sdk.util.StringUtils;

/**
 * Starts the game SDK for the game's activity: builds the LoginConfig from the game's settings (the
 * app id and the one-key carrier settings in the manifest's meta-data) and hands it to SdkFacade.init.
 */
public class SdkInitializer {
    /** LoginConfig's login mode for the SDK's own login screens. */
    private static final int LOGIN_NORMAL = 1;

    /**
     * An empty appId (the enciphered app-id record) falls back to the one stored by the last
     * init-param update, then to the one the app ships in its manifest (meta-data GAME_APP_ID).
     */
    public static void initialize(Activity activity, String appId, boolean debug) {
        if (StringUtils.isEmpty(appId)) {
            appId = activity.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE).getString("appID", "");
        }
        if (StringUtils.isEmpty(appId)) {
            appId = meta(activity, "GAME_APP_ID");
        }
        LoginConfig config = new LoginConfig.Builder()
                .setAppId(appId)
                .setAppName(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString())
                .setChannel(UnityConfig.channel)
                .setLoginMode(LOGIN_NORMAL)
                .setLoginParams(new LoginParams()
                        .setAppCredentials(meta(activity, "ONEKEY_APP_ID"), meta(activity, "ONEKEY_APP_SECRET"))
                        .setChannelCredentials(meta(activity, "ONEKEY_CHANNEL_ID"), meta(activity, "ONEKEY_CHANNEL_KEY"))
                        .setAppInfo(meta(activity, "ONEKEY_APP_NAME"), meta(activity, "ONEKEY_APP_LABEL")))
                .build();
        SdkFacade.init(activity.getApplicationContext(), config);
    }

    /** The app's manifest meta-data of that name, or "". */
    private static String meta(Activity activity, String name) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString(name, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

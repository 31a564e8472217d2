package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import ads.sdk.SdkFacade;
import app.login.LoginConfig;
import platform.app.unity.UnityConfig;
import sdk.util.StringUtils;

/**
 * Starts the game SDK for the game's activity: builds the LoginConfig from the game's settings and
 * hands it to SdkFacade.init.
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
            appId = localAppId(activity);
        }
        LoginConfig config = new LoginConfig.Builder()
                .setAppId(appId)
                .setAppName(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString())
                .setChannel(UnityConfig.channel)
                .setLoginMode(LOGIN_NORMAL)
                .build();
        SdkFacade.init(activity.getApplicationContext(), config);
    }

    private static String localAppId(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString("GAME_APP_ID", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

package common.config;

import android.content.Context;
import android.content.SharedPreferences;

import ads.sdk.GameSdk;

import app.gamelog.db.AppLogger;
import applog.net.ApiException;
import applog.net.HeaderPair;
import applog.net.RequestManager;
import applog.net.ResponseCallback;
import app.login.data.AppData;
import app.track.api.IdChangeListener;
import app.track.api.IdListener;

import com.ss.union.login.sdk.model.LoginResultParser;

import login.util.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.api.ApiUrls;

import sdk.util.ContextUtils;

import tea.config.TeaConfig;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app's identity: the app id, the device id (did, also sent as bd_did), the install id, the
 * session and the account. The device and install ids are made on first use and kept in the
 * preferences, so they stay the same across starts. Listeners added before the ids exist are told
 * once they do; later ones at once.
 */
public class AppConfig {

    private static final String PREFS = "game_applog_stats";

    private static final String SESSION = UUID.randomUUID().toString();

    private static String deviceId;
    private static String installId;
    private static final List<IdChangeListener> idChangeListeners = new ArrayList<>();
    private static final List<IdListener> idListeners = new ArrayList<>();
    private static volatile JSONObject abConfig = new JSONObject();

    /**
     * Starts the ids of the event log: they are read or made now, and the waiting listeners told.
     */
    public static void init(Context context, TeaConfig config) {
        ContextUtils.init(context);
        loadIds();
        loadAbConfig();
    }

    /**
     * The value of an A/B setting that the server gave this device, the default when it gave none.
     */
    public static String getAbConfig(String key, String defaultValue) {
        return abConfig.optString(key, defaultValue);
    }

    /**
     * Asks the server for this device's A/B settings.
     */
    private static void loadAbConfig() {
        List<HeaderPair> params = new ArrayList<>();
        params.add(new HeaderPair("device_id", getDeviceId()));
        RequestManager.getInstance().request(ApiUrls.AB_CONFIG_URL, params, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    abConfig = new JSONObject(result).getJSONObject("data");
                } catch (JSONException e) {
                    // the settings stay as they were
                }
            }

            @Override
            public void onFailure(ApiException e) {
            }
        });
    }

    public static String getAppId() {
        return GameSdk.getInstance().getAppId();
    }

    public static String getDeviceId() {
        loadIds();
        return deviceId == null ? "" : deviceId;
    }

    public static String getDid() {
        return getDeviceId();
    }

    public static String getBdDid() {
        return getDeviceId();
    }

    public static String getInstallId() {
        loadIds();
        return installId == null ? "" : installId;
    }

    public static String getSession() {
        return SESSION;
    }

    /**
     * The logged-in user's id, "" without one.
     */
    public static String getAccountId() {
        LoginResultParser user = AppData.getInstance().getCurrentUser();
        return user == null || user.userId == null ? "" : user.userId;
    }

    /**
     * Custom header entries for every event the event log sends.
     */
    public static void setHeaders(Map<String, Object> headers) {
        AppLogger engine = AppLogger.getInstance();
        if (engine != null) {
            engine.addHeaderInfo(headers);
        }
    }

    public static void addIdChangeListener(IdChangeListener listener) {
        loadIds();
        synchronized (AppConfig.class) {
            if (deviceId == null) {
                idChangeListeners.add(listener);
                return;
            }
        }
        listener.onIdLoaded(deviceId, installId, SESSION);
    }

    public static void addIdListener(IdListener listener) {
        loadIds();
        synchronized (AppConfig.class) {
            if (deviceId == null) {
                idListeners.add(listener);
                return;
            }
        }
        listener.onIdInfo(new IdListener.IdInfo(installId));
    }

    /**
     * Results of the one-key login SDK go to the event log.
     */
    public static void handleResult(String method, JSONObject data) {
        EventReporter.report("Light_GAME", method, data);
    }

    /**
     * Reads the ids, or makes and keeps them, once a context is known; then tells the waiting
     * listeners.
     */
    private static void loadIds() {
        List<IdChangeListener> changeListeners;
        List<IdListener> listeners;
        synchronized (AppConfig.class) {
            Context context = ContextUtils.getContext();
            if (deviceId != null || context == null) {
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String did = prefs.getString("bd_did", null);
            String iid = prefs.getString("install_id", null);
            if (did == null || iid == null) {
                SecureRandom random = new SecureRandom();
                did = String.valueOf(random.nextLong() >>> 1);
                iid = String.valueOf(random.nextLong() >>> 1);
                prefs.edit().putString("bd_did", did).putString("install_id", iid).apply();
            }
            deviceId = did;
            installId = iid;
            changeListeners = new ArrayList<>(idChangeListeners);
            listeners = new ArrayList<>(idListeners);
            idChangeListeners.clear();
            idListeners.clear();
        }
        for (IdChangeListener listener : changeListeners) {
            listener.onIdLoaded(deviceId, installId, SESSION);
        }
        for (IdListener listener : listeners) {
            listener.onIdInfo(new IdListener.IdInfo(installId));
        }
    }
}

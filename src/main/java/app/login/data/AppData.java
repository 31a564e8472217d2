/*
 * Holds the account state as one process-wide instance installed with setInstance. It keeps the
 * current user in memory, with copies in SharedPreferences and in a JSON file on app storage, plus
 * listeners waiting for the device id. tryInit restores the preferences copy and subscribes to
 * AppConfig's id callback; onDeviceId then posts the id to the listeners on the main thread.
 * updateUser and clearUser change the in-memory user and the preferences, and readUserDataFromSd
 * and saveUserDataToSd handle the file copy. The platformType given at construction selects
 * sandbox mode (-1) or release mode (2).
 */
package app.login.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.union.login.sdk.model.LoginInfo;
import com.ss.union.login.sdk.model.LoginResultParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ads.sdk.JsBridge;
import app.track.api.IdListener;
import common.config.AppConfig;
import login.request.ApiRequest;
import sdk.util.FileUtils;
import sdk.util.Logger;

/**
 * The account state: the logged-in user, the login mode the game chose, the user saved on storage
 * for the next start, and the listeners told the device id once it is known.
 */
public class AppData {

    /**
     * Told the device id once it is known, after tryInit.
     */
    public interface OnUserChangeListener {
        /**
         * did is never empty, and it is delivered on the main thread.
         */
        void onChanged(String did);
    }

    /** LoginConfig login mode: no account login, anti-addiction per device. */
    public static final int MODE_NO_LOGIN = -1;
    /** LoginConfig login mode: the SDK logs in silently (saved user, else guest). */
    public static final int MODE_SILENT = 2;

    private static final String TAG = "AppData";
    /**
     * Preferences key for the current user's JSON. clearUser removes it, but the entries stored
     * per mobile number stay.
     */
    private static final String KEY_USER = "current_user";
    /**
     * Holds the last non-empty mobile that updateUser saved with persist; getLastMobile returns ""
     * when none was saved.
     */
    private static final String KEY_LAST_MOBILE = "last_mobile";
    /**
     * Holds a JSON object with the scopes, token and open id. It is removed by clearUser, or when
     * a persisted user has no scopes.
     */
    private static final String KEY_SCOPE = "third_party_scope";
    /**
     * The file lives in the external files dir, or in the internal files dir when external storage
     * is unavailable.
     */
    private static final String SD_FILE = "lg_login_info";

    /**
     * volatile, so a value set on one thread is seen by getInstance on another thread. It is null
     * until setInstance is called.
     */
    private static volatile AppData instance;

    private final BaseAdsSdk sdk;
    private final int platformType;
    /**
     * A copy-on-write list lets the main-thread loop in onDeviceId iterate while addListener adds
     * from another thread.
     */
    private final List<OnUserChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each getter reads this field once into a local, so a concurrent clearUser cannot make it
     * null between the null check and the field access.
     */
    private volatile LoginResultParser currentUser;
    private volatile boolean initialized;
    /**
     * The last device id sent to listeners. onDeviceId's lock guards it, so a repeated id is not
     * sent twice.
     */
    private String deviceId;

    public AppData(BaseAdsSdk sdk, int platformType) {
        this.sdk = sdk;
        this.platformType = platformType;
    }

    public static AppData getInstance() {
        return instance;
    }

    /**
     * Installs the given state as the one instance.
     */
    public static boolean setInstance(AppData appData) {
        // Passing null clears the instance and returns false.
        instance = appData;
        return appData != null;
    }

    public void addListener(OnUserChangeListener listener) {
        // Null and duplicate listeners (by equals) are skipped, so a listener added twice is
        // notified once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Restores the saved user, then tells the listeners the device id once AppConfig has it.
     */
    public void tryInit(Context context) {
        // The empty default means nothing is saved. Unparseable JSON leaves the user unchanged,
        // because loadData only logs the error.
        String json = getPreferences().getString(KEY_USER, "");
        if (!TextUtils.isEmpty(json)) {
            loadData(json);
        }
        AppConfig.addIdListener(new IdListener() {
            @Override
            public void onIdInfo(IdListener.IdInfo info) {
                // The IdInfo argument is not read; the id is taken from AppConfig.getDeviceId()
                // when the callback fires.
                onDeviceId(AppConfig.getDeviceId());
            }
        });
    }

    private synchronized void onDeviceId(final String did) {
        // Empty ids are dropped, and so is an id equal to the last one sent. For example, two
        // callbacks with "123" notify the listeners once.
        if (TextUtils.isEmpty(did) || did.equals(deviceId)) {
            return;
        }
        deviceId = did;
        // Listeners run on the main looper after this method returns, so they may touch the UI.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnUserChangeListener listener : listeners) {
                    listener.onChanged(did);
                }
            }
        });
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSandboxMode() {
        return platformType == MODE_NO_LOGIN;
    }

    public boolean isReleaseMode() {
        return platformType == MODE_SILENT;
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    public boolean isGuestLogin() {
        LoginResultParser user = currentUser;
        // The constant is compared first, so a null loginType gives false.
        return user != null && ApiRequest.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType);
    }

    public boolean isLoginAvailable() {
        return !isLoggedIn();
    }

    public boolean isLogoutAvailable() {
        return isLoggedIn();
    }

    /**
     * Night mode follows the system's.
     */
    public boolean isNightMode() {
        Context context = sdk.getContext();
        // Masks the night bits of uiMode. Returns false while no context is available.
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public LoginResultParser getCurrentUser() {
        return currentUser;
    }

    /**
     * The current user's login token (sent as login_token / token).
     */
    public String getToken() {
        LoginResultParser user = currentUser;
        return user == null ? null : user.token;
    }

    /**
     * The current user's open id.
     */
    public String getOpenId() {
        LoginResultParser user = currentUser;
        return user == null ? null : user.openId;
    }

    public String getLoginType() {
        LoginResultParser user = currentUser;
        return user == null ? null : user.loginType;
    }

    public String getLastMobile() {
        return getPreferences().getString(KEY_LAST_MOBILE, "");
    }

    public SharedPreferences getPreferences() {
        return sdk.getPrefs();
    }

    /**
     * Makes the user current; with persist it is also kept for the next start (preferences, the
     * storage copy, the phone's re-login entry, the Douyin scopes the uploads use).
     */
    public void updateUser(LoginResultParser user, boolean persist) {
        // A null user is ignored, so this method cannot log a user out; clearUser does that.
        if (user == null) {
            return;
        }
        // The user is set before anything is saved, so the in-memory user changes even if saving
        // fails.
        currentUser = user;
        if (!persist) {
            return;
        }
        String json = user.toJson().toString();
        SharedPreferences.Editor editor = getPreferences().edit().putString(KEY_USER, json);
        if (!TextUtils.isEmpty(user.mobile)) {
            // The full JSON is also stored under the mobile number as its key, which loadData can
            // later restore.
            editor.putString(user.mobile, json).putString(KEY_LAST_MOBILE, user.mobile);
        }
        // thirdPartyScope must not be null. An empty list removes the previously saved scope
        // entry.
        if (user.thirdPartyScope.isEmpty()) {
            editor.remove(KEY_SCOPE);
        } else {
            try {
                JSONObject scope = new JSONObject();
                scope.put("third_party_scope", new JSONArray(user.thirdPartyScope));
                scope.put("auto_login_token", user.token);
                scope.put("open_id", user.openId);
                editor.putString(KEY_SCOPE, scope.toString());
            } catch (Exception e) {
                Logger.e(TAG, "scope: " + e.getMessage());
            }
        }
        // apply writes asynchronously; the storage copy below is written right after, on this
        // thread.
        editor.apply();
        Context context = sdk.getContext();
        if (context != null) {
            // The storage copy is marked for auto login. It is skipped when there is no context.
            saveUserDataToSd(context, new LoginInfo(user, true));
        }
    }

    /**
     * Logs the user out; the storage copy stays for the next login.
     */
    public void clearUser() {
        currentUser = null;
        // Only the user and scope keys are removed; the per-mobile entries and the last mobile
        // stay.
        getPreferences().edit().remove(KEY_USER).remove(KEY_SCOPE).apply();
    }

    /**
     * Makes the user in the given JSON (as saved under a phone number) current.
     */
    public void loadData(String json) {
        try {
            // If the JSON or the parse throws, the assignment does not happen and the current user
            // is kept.
            currentUser = LoginResultParser.parse(new JSONObject(json));
        } catch (Exception e) {
            Logger.e(TAG, "loadData: " + e.getMessage());
        }
    }

    public void setLoginFlags(boolean isAdult, boolean validated) {
        // Does nothing when no user is logged in. Otherwise the flags are saved through updateUser
        // with persist.
        LoginResultParser user = currentUser;
        if (user != null) {
            user.isAdult = isAdult;
            user.realNameValid = validated;
            updateUser(user, true);
        }
    }

    public LoginInfo readUserDataFromSd(Context context) {
        try {
            String text = FileUtils.readString(sdFile(context).getPath());
            // A null read (for example, no file) returns null. A missing "account" object throws
            // and also returns null, while a missing "auto_login" reads as false.
            if (text == null) {
                return null;
            }
            JSONObject json = new JSONObject(text);
            return new LoginInfo(LoginResultParser.parse(json.getJSONObject("account")),
                    json.optBoolean("auto_login"));
        } catch (Exception e) {
            Logger.e(TAG, "readUserDataFromSd: " + e.getMessage());
            return null;
        }
    }

    public void saveUserDataToSd(Context context, LoginInfo info) {
        // Nothing is written without an account.
        if (info == null || info.account == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("account", info.account.toJson());
            json.put("auto_login", info.autoLogin);
            FileUtils.writeString(json.toString(), sdFile(context).getPath());
        } catch (Exception e) {
            Logger.e(TAG, "saveUserDataToSd: " + e.getMessage());
        }
    }

    private static File sdFile(Context context) {
        // getExternalFilesDir(null) returns null when external storage is unavailable, hence the
        // internal fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, SD_FILE);
    }

    public AlertDialog.Builder createDialogBuilder(Context context) {
        // The dialog theme follows isNightMode, which reads the system's night setting.
        return new AlertDialog.Builder(context, isNightMode()
                ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }

    public JsBridge createController(Activity activity) {
        return new JsBridge(activity);
    }
}

/*
 * Starts authorization requests for two login providers and keeps each caller's callback. This
 * class calls onError only for a missing network, so any other result reaches the caller through
 * whoever fetches the callback with the getters.
 */
package app.login2;

import android.content.Context;

import com.bytedance.sdk.account.open.tt.impl.a_2;
import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.ss.union.sdk.login.activity.TTLoginEntryActivity;
import com.ss.union.sdk.login.activity.TikTokLoginEntryActivity;
import com.ss.union.sdk.video.NetworkUtils;

import ads.sdk.GameSdk;
import app.log.AppLogger;
import login.util.EventReporter;
import toutiao.auth.TtAuthRequest;
import toutiao.config.TtOpenConfig;

public class LoginManager {
    private static LoginManager instance;
    /**
     * Each field keeps the latest caller's callback; a new login replaces it, and release() clears
     * both.
     */
    private LoginCallback douyinCallback;
    private LoginCallback toutiaoCallback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public LoginCallback getDouyinCallback() {
        return douyinCallback;
    }

    public void loginWithDouyin(Context context, LoginCallback callback) {
        // Stored before the network check, so the getter returns this callback even when no
        // request was sent.
        this.douyinCallback = callback;

        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
        // With no network the callback gets -1 at once and no authorization request is made.
        if (!isNetworkAvailable) {
            callback.onError(-1, "无网络链接");
            return;
        }

        Authorization.Request request = new Authorization.Request();
        // Requests three scopes; the response entry is TikTokLoginEntryActivity, named by class.
        request.scope = "user_info,video.create,video.data";
        request.state = "ww";
        request.callerLocalEntry = TikTokLoginEntryActivity.class.getName();

        TikTokOpenApiFactory.create(context, 1).authorize(request);
        AppLogger.debug("FenviFenLog", "dyOauthLogin() ");
    }

    public LoginCallback getToutiaoCallback() {
        return toutiaoCallback;
    }

    public void loginWithToutiao(Context context, LoginCallback callback) {
        this.toutiaoCallback = callback;

        // The default app ID is the client key, and the config is handed to a_2 before the request
        // is sent; unlike loginWithDouyin there is no network check.
        String clientKey = GameSdk.getInstance().getDefaultAppId();
        a_2.a(new TtOpenConfig(clientKey));

        // The init event is sent only in verbose mode.
        if (GameSdk.getInstance().isVerbose()) {
            EventReporter.reportEvent("init", "toutiao_sdk", null);
        }

        TtAuthRequest ttRequest = new TtAuthRequest();
        ttRequest.scope = "user_info";
        ttRequest.state = "ww";
        ttRequest.callerLocalEntry = TTLoginEntryActivity.class.getName();

        a_2.a(context).a(ttRequest);
        AppLogger.debug("FenviFenLog", "ttOauthLogin() clientKey:" + clientKey);
    }

    /**
     * Drops both callbacks, so responses arriving afterwards find null in the getters.
     */
    public void release() {
        douyinCallback = null;
        toutiaoCallback = null;
    }

    public interface LoginCallback {
        void onSuccess(String authCode);
        void onError(int errorCode, String errorMessage);
    }
}

/*
 * Callback pair delivering either parsed user info or a login result exception.
 */
package login.listener;

import com.ss.union.login.sdk.model.LoginResultParser;

import sdk.api.ApiException;

/**
 * Profile Listener Interface
 */
public interface ProfileListener {
    void onUserInfo(LoginResultParser parser);
    void onLoginResult(ApiException e);
}

/*
 * Callback pair delivering parsed user info or a login result exception.
 */
package login.listener;

import com.ss.union.login.sdk.model.LoginResultParser;

import sdk.api.ApiException;

public interface UserListener {

    void onUserInfo(LoginResultParser parser);

    void onLoginResult(ApiException e);
}

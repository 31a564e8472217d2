/*
 * Callback reporting adult and real-name flags, or a login result exception.
 */
package login.listener;

import sdk.api.ApiException;

/**
 * State Listener Interface
 */
public interface StateListener {
    void onStateChanged(boolean isAdult, boolean isRealName);

    void onLoginResult(ApiException exception);
}

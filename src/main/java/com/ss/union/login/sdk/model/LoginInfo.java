package com.ss.union.login.sdk.model;

/**
 * The user saved on storage (AppData.readUserDataFromSd / saveUserDataToSd), so a later start can
 * log the same account in again.
 */
public class LoginInfo {
    public LoginResultParser account;
    /**
     * False once the saved login token was refused; the next login starts afresh.
     */
    public boolean autoLogin;

    public LoginInfo(LoginResultParser account, boolean autoLogin) {
        this.account = account;
        this.autoLogin = autoLogin;
    }
}

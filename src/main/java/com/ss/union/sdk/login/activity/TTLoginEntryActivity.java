package com.ss.union.sdk.login.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.account.open.tt.impl.a_2;

import app.login2.LoginManager;
import toutiao.auth.TtAuthRequest;

/**
 * Receives the Toutiao authorization response and hands its code, or its error, to the Toutiao
 * callback that LoginManager holds, then closes.
 */
public class TTLoginEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TtAuthRequest.Response response = a_2.a(this).a(getIntent());
        LoginManager.LoginCallback callback = LoginManager.getInstance().getToutiaoCallback();
        if (callback != null) {
            if (response.errorCode == 0) {
                callback.onSuccess(response.authCode);
            } else {
                callback.onError(response.errorCode, response.errorMsg);
            }
        }
        finish();
    }
}

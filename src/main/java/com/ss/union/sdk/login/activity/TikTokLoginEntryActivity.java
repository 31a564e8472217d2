/*
 * Receives the authorization result intent and lets the open API parse it and call back into this
 * activity. The outcome goes to the callback that LoginManager holds. With no callback stored, the
 * result is dropped.
 */
package com.ss.union.sdk.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TikTokApiEventHandler;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import app.login2.LoginManager;

/**
 * Receives the Douyin authorization response and hands its code, or its error, to the Douyin
 * callback that LoginManager holds, then closes.
 */
public class TikTokLoginEntryActivity extends Activity implements TikTokApiEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent hands a parsed response to onResp, or an unusable intent to onErrorIntent,
        // with this activity as the handler.
        TikTokOpenApiFactory.create(this, 1).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LoginManager.LoginCallback callback = LoginManager.getInstance().getDouyinCallback();
        // Only an authorization response is handled; any other response type, or a missing
        // callback, ends here.
        if (callback == null || !(resp instanceof Authorization.Response)) {
            return;
        }
        // An error code of 0 means success, and only then is the auth code passed on.
        if (resp.errorCode == 0) {
            callback.onSuccess(((Authorization.Response) resp).authCode);
        } else {
            callback.onError(resp.errorCode, resp.errorMsg);
        }
    }

    @Override
    public void onErrorIntent(Intent intent) {
        LoginManager.LoginCallback callback = LoginManager.getInstance().getDouyinCallback();
        if (callback != null) {
            // An intent that could not be handled is reported with a fixed code of -1 and a fixed
            // message.
            callback.onError(-1, "授权失败");
        }
    }
}

package com.bytedance.sdk.account.open.tt.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import toutiao.auth.TtAuthRequest;
import toutiao.config.TtOpenConfig;

/**
 * Stand-in for the Toutiao open SDK's entry point (on no registry): a(TtOpenConfig) keeps the
 * client key, a(Context) gives the API. Authorizing signs in the Toutiao user named by `account`
 * and starts the caller's entry activity with a one-time code "clientKey:account:n", which the
 * game server exchanges for the user; without a client key the answer is an error.
 */
public class a_2 {
    public static final int ERROR_NOT_CONFIGURED = -2;
    /** The Toutiao user signed in on this device. */
    public static String account = "tt" + Long.toHexString(System.nanoTime());
    private static TtOpenConfig config;
    private static int issued;

    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    public static void a(TtOpenConfig openConfig) {
        config = openConfig;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** Authorizes the request and hands the response to its entry activity. */
    public boolean a(TtAuthRequest request) {
        Intent intent = new Intent().setClassName(context, request.callerLocalEntry);
        intent.putExtra("tt_state", request.state);
        if (config == null || TextUtils.isEmpty(config.clientKey)) {
            intent.putExtra("tt_error_code", ERROR_NOT_CONFIGURED);
            intent.putExtra("tt_error_msg", "client key is not set");
        } else {
            intent.putExtra("tt_error_code", 0);
            intent.putExtra("tt_auth_code", config.clientKey + ":" + account + ":" + (++issued));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** Reads the response that the entry activity was started with. */
    public TtAuthRequest.Response a(Intent intent) {
        TtAuthRequest.Response response = new TtAuthRequest.Response();
        response.errorCode = intent.getIntExtra("tt_error_code", ERROR_NOT_CONFIGURED);
        response.errorMsg = intent.getStringExtra("tt_error_msg");
        response.authCode = intent.getStringExtra("tt_auth_code");
        response.state = intent.getStringExtra("tt_state");
        return response;
    }
}

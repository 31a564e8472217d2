package com.bytedance.sdk.open.aweme.authorize.model;

import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/**
 * Stand-in for the Douyin open SDK's authorization request and response (type 2). The Douyin user
 * signed in on this device is `account`; granting a request gives a one-time code
 * "clientKey:account:n:scope", which the game server exchanges for the user and the granted scopes.
 */
public class Authorization {
    public static final int ERROR_NOT_CONFIGURED = -2;
    /** The Douyin user signed in on this device. */
    public static String account = "dy" + Long.toHexString(System.nanoTime());
    private static int issued;

    public static class Request extends BaseReq {
        public String scope;
        public String state;
        /** Class name of the activity in the caller's package that receives the response. */
        public String callerLocalEntry;
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String state;

        @Override
        public int getType() {
            return 2;
        }
    }

    /** The signed-in user's answer to the request of the app with this client key. */
    public static Response grant(Request request, String clientKey) {
        Response response = new Response();
        response.state = request.state;
        if (TextUtils.isEmpty(clientKey)) {
            response.errorCode = ERROR_NOT_CONFIGURED;
            response.errorMsg = "client key is not set";
        } else {
            response.authCode = clientKey + ":" + account + ":" + (++issued) + ":" + request.scope;
        }
        return response;
    }
}

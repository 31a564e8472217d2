package com.bytedance.sdk.account.platform.onekey;

import org.json.JSONObject;

/** Stand-in for the one-key carrier login SDK's monitor: it is told of each SDK call and its data. */
public interface c_2 {
    void a(String methodName, JSONObject data);
}

package com.bytedance.sdk.account.platform.onekey;

/** Stand-in for the one-key carrier login SDK's service entry, made from the merchant settings. */
public class g_2 {
    public g_2(e_2 config) {
    }
}

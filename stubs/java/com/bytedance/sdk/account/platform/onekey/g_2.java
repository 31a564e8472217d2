package com.bytedance.sdk.account.platform.onekey;

/** Stand-in for the one-key carrier login SDK's service entry: the merchant settings it runs with. */
public class g_2 {
    public final e_2 config;

    public g_2(e_2 config) {
        this.config = config;
    }
}

package com.bytedance.sdk.account.platform.onekey;

/**
 * Stand-in for the one-key carrier login SDK's merchant settings: an id and key for each of the
 * three carriers (a mobile, b unicom, c telecom) and the monitor that the SDK reports to. The
 * stand-in's carrier gateway asks for none of them.
 */
public class e_2 {
    public e_2(c_2 monitor) {
    }

    public e_2 a(String appId, String appKey) {
        return this;
    }

    public e_2 b(String appId, String appKey) {
        return this;
    }

    public e_2 c(String appId, String appKey) {
        return this;
    }
}

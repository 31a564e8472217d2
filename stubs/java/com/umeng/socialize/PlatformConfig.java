package com.umeng.socialize;

/** Stand-in for Umeng's social SDK's platform keys: the WeChat app id that an authorization names. */
public class PlatformConfig {
    static String weixinAppId;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }
}

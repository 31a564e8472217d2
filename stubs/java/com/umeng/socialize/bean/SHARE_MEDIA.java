package com.umeng.socialize.bean;

/** Stand-in for Umeng's social SDK's platforms, each with the package of its app. */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    QQ("com.tencent.mobileqq");

    public final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }
}

package com.bytedance.sdk.open.aweme;

import android.content.Context;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;

/** Stand-in for the Douyin open SDK's entry point (on no registry): init keeps the app's client key. */
public class TikTokOpenApiFactory {
    private static TikTokOpenConfig config;

    public static boolean init(TikTokOpenConfig openConfig) {
        config = openConfig;
        return true;
    }

    /** The API for one caller; target 1 is Douyin. */
    public static TiktokOpenApi create(Context context, int target) {
        return new TiktokOpenApi(context);
    }

    /** The client key given to init, which authorization codes are issued for. */
    public static String getClientKey() {
        return config == null ? null : config.clientKey;
    }
}

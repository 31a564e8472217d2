package com.ss.union.sdk.video;

import android.content.Context;

import sdk.util.NetUtil;

/**
 * Whether the device is connected to a network.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetUtil.isNetworkAvailable(context);
    }
}

package account.platform.config;

import android.content.Context;

import com.bytedance.sdk.account.platform.onekey.g_2;

/** Stand-in for the one-key carrier login SDK's registry: keeps the service entries the app registers. */
public class OneKeyRegistry {
    private static g_2[] entries = new g_2[0];

    public static void register(Context context, g_2[] services) {
        entries = services;
    }

    /** Whether the app has registered the one-key service. */
    public static boolean isRegistered() {
        return entries.length > 0;
    }
}

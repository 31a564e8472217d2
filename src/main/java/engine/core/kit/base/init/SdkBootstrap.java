package engine.core.kit.base.init;

import android.content.Context;

import sdk.util.ContextUtils;

/**
 * The first step of the SDK's start, before GameSdk is built: keeps the application context for
 * the helpers that have none of their own.
 */
public class SdkBootstrap {
    public static void init(Context context) {
        ContextUtils.init(context);
    }
}

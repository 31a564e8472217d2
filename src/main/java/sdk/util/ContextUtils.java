package sdk.util;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the helpers that have none of their own, such as
 * ResourceUtils. BaseAdsSdk sets it first thing; it also starts counting the app's activities for
 * ColorUtils.isAppForeground.
 */
public class ContextUtils {

    private static Context appContext;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        if (app != appContext && app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(ColorUtils.ACTIVITY_COUNTER);
        }
        appContext = app;
    }

    public static Context getContext() {
        return appContext;
    }
}

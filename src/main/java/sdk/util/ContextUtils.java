package sdk.util;

import android.app.Application;
import android.content.Context;

import analytics.lifecycle.ActivityTracker;

/**
 * Holds the application context for the helpers that have none of their own, such as
 * ResourceUtils. BaseAdsSdk sets it first thing; it also starts counting the app's activities for
 * ColorUtils.isAppForeground, and records their page sessions in the event log (ActivityTracker).
 */
public class ContextUtils {

    private static Context appContext;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        if (app != appContext && app instanceof Application) {
            // A new application has no started activities yet.
            ColorUtils.startedCount = 0;
            ((Application) app).registerActivityLifecycleCallbacks(ColorUtils.ACTIVITY_COUNTER);
            ((Application) app).registerActivityLifecycleCallbacks(new ActivityTracker(null));
        }
        appContext = app;
    }

    public static Context getContext() {
        return appContext;
    }
}

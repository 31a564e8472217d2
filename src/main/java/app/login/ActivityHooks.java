/*
 * Keeps process-wide static slots for three callback types: context ready, activity resumed or
 * paused, and activity result. Other code stores a listener here and later fetches it through a
 * getter. Each slot holds one listener, and setContextListener replaces whatever was stored
 * before.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityHooks {

    /**
     * Static fields, so one listener per slot is shared by every caller; a getter returns null
     * while its slot is empty.
     */
    private static ContextListener contextListener;
    private static ActivityLifecycleListener lifecycleListener;
    private static ActivityResultListener activityResultListener;

    public static void setContextListener(ContextListener listener) {
        contextListener = listener;
    }

    public static ActivityLifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }


    public static ContextListener getContextListener() {
        return contextListener;
    }

    public static ActivityResultListener getActivityResultListener() {
        return activityResultListener;
    }


    public interface ContextListener {
        void onContextReady(Context ctx);
    }

    public interface ActivityLifecycleListener {
        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }

    public interface ActivityResultListener {
        boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }
}

package sdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import app.login.data.AppUtil;

/**
 * Small helpers for colours, sizes, permissions and the app's foreground state.
 */
public class ColorUtils {

    /**
     * Counts the app's started activities; ContextUtils.init registers it before any other
     * lifecycle callbacks, so those see the count already updated.
     */
    static final Application.ActivityLifecycleCallbacks ACTIVITY_COUNTER = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    static int startedCount;

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    public static int dpToPx(Context context, float dp) {
        return AppUtil.dpToPx(context, dp);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True while at least one of the app's activities is started.
     */
    public static boolean isAppForeground(Context context) {
        return startedCount > 0;
    }

    public static boolean isForeground(Context context) {
        return isAppForeground(context);
    }

    public static int hash(int seed, Object obj) {
        return seed * 37 + (obj == null ? 0 : obj.hashCode());
    }
}

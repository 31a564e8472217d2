package sdk.game.core.base.util;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lets a screen ask for its own orientation and gives the activity its old one back afterwards.
 */
public class ActivityHelper {

    private static final Map<Activity, Integer> savedOrientations = new WeakHashMap<>();

    /**
     * Sets the requested orientation (-1: unspecified, the screen may turn) and keeps the old one.
     */
    public static void setup(Activity activity, int orientation) {
        if (!savedOrientations.containsKey(activity)) {
            savedOrientations.put(activity, activity.getRequestedOrientation());
        }
        activity.setRequestedOrientation(orientation);
    }

    public static void release(Activity activity) {
        Integer orientation = savedOrientations.remove(activity);
        if (orientation != null) {
            activity.setRequestedOrientation(orientation);
        }
    }
}

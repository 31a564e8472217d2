package sdk.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Window set-up for the SDK's activities.
 */
public class ActivityUtils {

    private static final Map<Activity, Drawable> savedBackgrounds = new WeakHashMap<>();

    /**
     * Runs before super.onCreate: the SDK screens draw their own title bars.
     */
    public static void prepare(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Paints the window in one colour and keeps the background it had for initWindow.
     */
    public static void setWindowColor(Activity activity, int color) {
        if (!savedBackgrounds.containsKey(activity)) {
            savedBackgrounds.put(activity, activity.getWindow().getDecorView().getBackground());
        }
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Gives the window back the background it had before setWindowColor.
     */
    public static void initWindow(Activity activity) {
        if (savedBackgrounds.containsKey(activity)) {
            activity.getWindow().setBackgroundDrawable(savedBackgrounds.remove(activity));
        }
    }
}

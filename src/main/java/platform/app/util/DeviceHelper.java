/*
 * Tells whether the activity's window reports a display cutout.
 */
package platform.app.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class DeviceHelper {

    /**
     * Whether the screen has a display cutout (a notch).
     */
    public static boolean isNotch(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // Insets are null until the decor view is attached, so an early call gives false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}

/*
 * Device checks for the SDK: a manufacturer test, a block test that returns false for every
 * context, and an installed-package lookup.
 */
package sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class RomUtils {

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * No ROM is kept from running the SDK in this build.
     */
    public static boolean isBlocked(Context context) {
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package the manager cannot find,
            // and that becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

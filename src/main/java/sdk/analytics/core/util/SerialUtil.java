/*
 * Returns the hardware serial number, or "unknown" when reading it is refused.
 */
package sdk.analytics.core.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The device's serial number: from API 26 only with READ_PHONE_STATE, else the old build field.
 */
public class SerialUtil {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial(Context context) {
        try {
            // Build.getSerial needs the permission, so it is only called once the check passes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return Build.getSerial();
            }
            return Build.SERIAL;
        } catch (SecurityException e) {
            return "unknown";
        }
    }
}

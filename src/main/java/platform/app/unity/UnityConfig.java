package platform.app.unity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The settings given to the game, from the manifest's meta-data.
 */
public class UnityConfig {
    /** The channel name, meta-data UNITY_CHANNEL. */
    public static String channel = "";

    public static void load(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                channel = info.metaData.getString("UNITY_CHANNEL", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            channel = "";
        }
    }
}

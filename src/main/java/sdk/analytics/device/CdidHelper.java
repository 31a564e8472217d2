package sdk.analytics.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The client device id: a random id made on first use and kept in the app's preferences.
 */
public class CdidHelper {

    public static synchronized String getCdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("analytics_device", Context.MODE_PRIVATE);
        String cdid = prefs.getString("cdid", null);
        if (cdid == null) {
            cdid = UUID.randomUUID().toString();
            prefs.edit().putString("cdid", cdid).apply();
        }
        return cdid;
    }
}

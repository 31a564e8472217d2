/*
 * Adds the app key from the application's manifest meta-data to the collected JSON object. A
 * missing package only prints a stack trace, and collect reports success in every case.
 */
package analytics.collector;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyCollector extends CollectorBase {

    public Context context;

    public AppKeyCollector(Context context) {
        super(true, false);
        this.context = context;
    }

    @Override
    public boolean collect(JSONObject object) throws JSONException {
        String pkgName = context.getPackageName();
        ApplicationInfo appInfo;
        try {
            // GET_META_DATA is required, or appInfo.metaData stays null. If the key is absent,
            // getString returns null, and org.json's put with a null value removes "appkey" rather
            // than storing it.
            appInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                object.put("appkey", metaData.getString("UMENG_APPKEY"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}

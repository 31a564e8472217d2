/*
 * Writes a fixed set of OS and device fields from android.os.Build, plus a serial from SerialUtil,
 * into the collected JSON object, and always reports success.
 */
package analytics.collector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.analytics.core.util.SerialUtil;

public class OsInfoCollector extends CollectorBase {

    public final Context context;

    public OsInfoCollector(Context context) {
        super(true, false);
        this.context = context;
    }

    /**
     * Suppresses Android lint's MissingPermission warning for this method; the method itself
     * performs no permission check.
     */
    @SuppressLint("MissingPermission")
    @Override
    public boolean collect(JSONObject object) throws JSONException {
        String name = "Android";
        String version = Build.VERSION.RELEASE;
        // os_api is stored as a JSON number, e.g. 30, while os_version is the release string, e.g.
        // "11".
        int apiVersion = Build.VERSION.SDK_INT;

        object.put("os", name);
        object.put("os_version", version);
        object.put("os_api", apiVersion);
        String model = Build.MODEL;
        object.put("device_model", model);
        String brand = Build.BRAND;
        object.put("device_brand", brand);
        String manufacturer = Build.MANUFACTURER;
        object.put("device_manufacturer", manufacturer);
        // CPU_ABI gives a single primary ABI string, not the device's full list of supported ABIs.
        String cpu_abi = Build.CPU_ABI;
        object.put("cpu_abi", cpu_abi);
        String serial = SerialUtil.getSerial(context);
        object.put("build_serial", serial);
        return true;
    }
}

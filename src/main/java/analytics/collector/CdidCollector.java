/*
 * Writes the cdid value from CdidHelper into the collected JSON object, using the context held by
 * the given provider.
 */
package analytics.collector;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.analytics.device.CdidHelper;

public final class CdidCollector extends CollectorBase {

    public final CdidProvider provider;

    public CdidCollector(CdidProvider provider) {
        super(true, false);
        this.provider = provider;
    }

    @Override
    public boolean collect(JSONObject object) throws JSONException {
        String cdid = CdidHelper.getCdid(provider.context);
        // An empty or null cdid leaves the object unchanged and returns false, so the caller can
        // tell that the field was not added.
        if (!TextUtils.isEmpty(cdid)) {
            object.put("cdid", cdid);
            return true;
        } else {
            return false;
        }
    }
}

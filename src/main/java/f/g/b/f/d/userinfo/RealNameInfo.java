/*
 * Holds a device's real-name validity and adult flags, with a JSON round trip over the keys did,
 * real_name_valid and is_adult.
 */
package f.g.b.f.d.userinfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameInfo {
    public boolean isRealNameValid;
    public boolean isAdult;
    public String deviceId;

    public RealNameInfo() {
    }

    public static RealNameInfo fromJson(JSONObject json) {
        RealNameInfo realNameInfo = new RealNameInfo();
        if (json != null) {
            realNameInfo.deviceId = json.optString("did");
            // Missing flags read as false. A missing did becomes an empty string, whereas a null
            // json leaves deviceId null.
            realNameInfo.isRealNameValid = json.optBoolean("real_name_valid");
            realNameInfo.isAdult = json.optBoolean("is_adult");
        }
        return realNameInfo;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("did", this.deviceId);
            jsonObject.put("real_name_valid", this.isRealNameValid);
            jsonObject.put("is_adult", this.isAdult);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}

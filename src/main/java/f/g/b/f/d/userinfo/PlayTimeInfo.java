/*
 * Holds a user's remaining play time and holiday flag, converting to and from JSON with the keys
 * id, remaining_time and is_holiday.
 */
package f.g.b.f.d.userinfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayTimeInfo {
    public String userId;
    /**
     * -1 is also what fromJson gives for a missing key, and hasTimeLimit counts it as limited.
     */
    public int remainingTime = -1;
    public boolean isHoliday;

    public boolean hasTimeLimit(){
        return this.remainingTime != 1440;
    }

    public static PlayTimeInfo fromJson(JSONObject json){
        PlayTimeInfo playTimeInfo = new PlayTimeInfo();
        if (null != json) {
            playTimeInfo.userId = json.optString("id");
            playTimeInfo.remainingTime = json.optInt("remaining_time", -1);
            playTimeInfo.isHoliday = json.optBoolean("is_holiday", false);
        }
        return playTimeInfo;
    }

    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            // A null userId makes org.json drop the id key, and fromJson then reads it back as an
            // empty string.
            jsonObject.put("id",this.userId);
            jsonObject.put("remaining_time",this.remainingTime);
            jsonObject.put("is_holiday",this.isHoliday);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jsonObject;
    }
}

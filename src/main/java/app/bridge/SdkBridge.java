/*
 * Shared SDK bridge whose query, event, data, availability and auth methods all throw
 * NullPointerException unless overridden; getInstance returns the static instance, which no method
 * of this class assigns.
 */
package app.bridge;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

public class SdkBridge {
    static SdkBridge instance;
    public String queryValue(String key, String defaultValue){
        throw null;
    }
    public void sendEvent(String event, JSONObject params){
        throw null;
    }
    public void sendData(Map<String,Object> data){
        throw null;
    }
    public boolean isAvailable(Activity activity) {
        throw null;
    }
    public void startAuth(Activity activity, AuthConfig config) {
        throw null;
    }

    public static SdkBridge getInstance() {
        return instance;
    }



}

/*
 * Analytics hook with a static shared instance; getInstance returns null until setInstance runs,
 * and every tracking and user method here does nothing, with getChannel returning an empty string.
 */
package app.bridge;

import java.util.HashMap;

public class AnalyticsBridge  {

    static AnalyticsBridge instance;

    public static AnalyticsBridge getInstance() {
        return instance;
    }

    /**
     * Though an instance method, it writes the static field, so a call on any object replaces what
     * getInstance returns everywhere.
     */
    public void setInstance(AnalyticsBridge analyticsBridge) {
        instance = analyticsBridge;
    }

    public void trackEvent(String event) {
    }

    public void trackEventWithParams(String event, HashMap<String, String> params) {
    }

    public void trackValue(String productId, int count, float revenue) {
    }

    public void setUserId(String userId) {
    }

    public void setUserName(String userName) {
    }

    public void setLevel(int level) {
    }

    public void setTag(String tag) {
    }

    public void setScore(int amount, int channel) {
    }

    public String getChannel() {
        return "";
    }
}

package app.bridge;

import java.util.HashMap;

/**
 * Default no-op implementation: tracking calls do nothing and getChannel returns an empty string.
 * Subclasses override these methods and register through setInstance.
 */
public class AnalyticsBridge  {

    static AnalyticsBridge instance;

    public static AnalyticsBridge getInstance() {
        return instance;
    }

    public void setInstance(AnalyticsBridge analyticsBridge) {
        instance = analyticsBridge;
    }

    public void trackEvent(String str) {
    }

    public void trackEventWithParams(String str, HashMap<String, String> hashMap) {
    }

    public void trackValue(String str, int i, float f) {
    }

    public void setUserId(String str) {
    }

    public void setUserName(String str) {
    }

    public void setLevel(int i) {
    }

    public void setTag(String str) {
    }

    public void setScore(int i, int i2) {
    }

    public String getChannel() {
        return "";
    }
}

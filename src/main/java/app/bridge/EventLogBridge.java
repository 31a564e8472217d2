package app.bridge;

import java.util.Collections;
import java.util.HashMap;

import ads.sdk.GameSdk;
import login.util.EventReporter;

/**
 * The game's analytics calls, each one event of the event log in category "game": the tag names
 * the call, the label carries its text, the value and ext_value its numbers.
 */
public class EventLogBridge extends AnalyticsBridge {

    public static void register() {
        instance = new EventLogBridge();
    }

    @Override
    public void trackEvent(String event) {
        log("event", event);
    }

    /**
     * The params go under "params": a key "value" would meet the event's own value.
     */
    @Override
    public void trackEventWithParams(String event, HashMap<String, String> params) {
        log("event", event, Collections.singletonMap("params", params));
    }

    @Override
    public void trackValue(String productId, int count, float revenue) {
        log("buy", productId, count, Collections.singletonMap("revenue", revenue));
    }

    @Override
    public void setUserId(String userId) {
        log("user_id", userId);
    }

    @Override
    public void setUserName(String userName) {
        log("user_name", userName);
    }

    @Override
    public void setLevel(int level) {
        log("level", level);
    }

    @Override
    public void setTag(String tag) {
        log("tag", tag);
    }

    @Override
    public void setScore(int amount, int channel) {
        log("score", amount, channel);
    }

    /**
     * The channel the event log reports.
     */
    @Override
    public String getChannel() {
        return GameSdk.getInstance().getChannel();
    }

    static void log(String tag, Object... args) {
        EventReporter.report("game", tag, args);
    }
}

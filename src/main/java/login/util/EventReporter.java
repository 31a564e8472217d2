package login.util;

import app.gamelog.db.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The one front door of the event log: every event goes to the engine's onEvent as
 * (category, tag, label, value, ext_value, ext_json). After category and tag, the arguments are
 * read by kind and order: the first text is the label, the next texts are the mode and the logid;
 * the first number is the value, the second the ext_value, a third the duration; a JSONObject or
 * Map adds its entries to ext_json. Events raised before the engine has started are dropped.
 */
public class EventReporter {

    public static void report(String category, String tag, Object... args) {
        AppLogger engine = AppLogger.getInstance();
        if (engine == null) {
            return;
        }
        String label = null;
        long[] numbers = new long[3];
        int numberCount = 0;
        int textCount = 0;
        JSONObject extJson = new JSONObject();
        try {
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof Number) {
                    if (numberCount < numbers.length) {
                        numbers[numberCount++] = ((Number) arg).longValue();
                    }
                } else if (arg instanceof JSONObject) {
                    merge(extJson, (JSONObject) arg);
                } else if (arg instanceof Map) {
                    merge(extJson, new JSONObject((Map<?, ?>) arg));
                } else if (textCount++ == 0) {
                    label = arg == null ? null : String.valueOf(arg);
                } else {
                    extJson.putOpt(textCount == 2 ? "mode" : "logid", arg);
                }
            }
            if (numberCount == 3) {
                extJson.put("duration", numbers[2]);
            }
        } catch (JSONException e) {
            // a key that JSON cannot hold is left out
        }
        engine.onEvent(category, tag, label, numbers[0], numbers[1], false,
                extJson.length() == 0 ? null : extJson);
    }

    public static void reportEvent(String category, String tag, Object... args) {
        report(category, tag, args);
    }

    public static void onEvent(String category, String tag, Object... args) {
        report(category, tag, args);
    }

    public static void reportEventMap(String category, String tag, Map<String, ?> params) {
        report(category, tag, params);
    }

    public static void reportAction(String category, String tag, String label) {
        report(category, tag, label);
    }

    public static void reportActionParam(String category, String tag, String label, Object param) {
        report(category, tag, label, param);
    }

    public static void track(String category, String tag, JSONObject extra) {
        report(category, tag, extra);
    }

    public static void track(String category, String tag, long value, JSONObject extra) {
        report(category, tag, value, extra);
    }

    /**
     * One event of a debug batch: its params with its category and tag.
     */
    public static JSONObject buildEvent(String category, String tag, Map<String, ?> params) throws JSONException {
        JSONObject event = params == null ? new JSONObject() : new JSONObject(params);
        event.put("category", category);
        event.put("tag", tag);
        return event;
    }

    /**
     * Sends a batch built with buildEvent at once, without storing it.
     */
    public static void report(JSONArray events) {
        AppLogger engine = AppLogger.getInstance();
        if (engine != null) {
            engine.onDebugEvent(events);
        }
    }

    private static void merge(JSONObject target, JSONObject source) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
    }

    /**
     * Event labels of the share error codes that have one; the others are reported as
     * douyin_error_other.
     */
    public static class ErrorCodes {
        public static final Map<Integer, String> names = new HashMap<>();

        static {
            names.put(-1001, "douyin_app_un_installed");
            names.put(-1002, "douyin_app_un_sup");
        }
    }
}

/*
 * Collects string key/value pairs in a map and, alongside it, in a hand-built text of quoted
 * "key":"value" fields joined by commas. build() turns only the map into a JSONObject. A repeated
 * key keeps its last value in the map, but both fields are appended to the text.
 */
package com.ss.android.vesdk.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
    private Map<String, String> values = new HashMap<>();

    private StringBuilder builder = new StringBuilder();
    /**
     * True until the first field is appended; after that, each later field is preceded by a comma.
     */
    private boolean first = true;

    private void appendField(String key, String value) {
        if (!first) {
            builder.append(",");
        }
        // "key":"value"
        builder.append("\"");
        // Key and value go in as is, without escaping, so quotes inside them end up in the text
        // unchanged.
        builder.append(key);
        builder.append("\"");
        builder.append(":");
        builder.append("\"");
        builder.append(value);
        builder.append("\"");

        if (first) {
            first = false;
        }
    }

    public JsonBuilder put(String key, String value) {
        values.put(key, value);
        appendField(key, value);
        return this;
    }

    public JSONObject build() {
        JSONObject json = null;
        // If JSONObject.put throws for any entry, the whole result is null rather than a partly
        // filled object.
        try {
            json = new JSONObject();
            for (String key : values.keySet()) {
                json.put(key, values.get(key));
            }
        } catch (JSONException e) {
            json = null;
        }

        return json;
    }
}

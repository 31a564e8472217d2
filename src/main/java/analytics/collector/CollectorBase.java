/*
 * Base type for collectors that each write fields into a shared JSONObject through collect and
 * report the outcome as a boolean.
 */
package analytics.collector;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CollectorBase {

    public boolean enabled;
    public boolean required;
    public boolean optional;
    public boolean active;

    /**
     * Leaves active false; the three-argument form sets it explicitly. Every subclass shown passes
     * required true and optional false.
     */
    public CollectorBase(boolean required, boolean optional) {
        this.required = required;
        this.optional = optional;
        this.active = false;
    }

    public CollectorBase(boolean required, boolean optional, boolean active) {
        this.required = required;
        this.optional = optional;
        this.active = active;
    }

    public abstract boolean collect(JSONObject object) throws JSONException;
}

/*
 * Holds ConfigSettings and a keyword list for a category response. The constructor gives both
 * fields a value. ensureDefaults refills whichever field is null and always returns true.
 */
package app.model;

import app.data.model.ConfigSettings;

import java.util.ArrayList;
import java.util.List;

public class CategoryConfig {
    private ConfigSettings settings;
    private List<String> keywords;

    public CategoryConfig() {
        if (settings == null) {
            settings = new ConfigSettings();
        }
        if (keywords == null) {
            keywords = new ArrayList<>();
        }
    }

    public boolean ensureDefaults() {
        if (settings == null) {
            settings = new ConfigSettings();
        }
        if (keywords == null) {
            keywords = new ArrayList<>();
        }
        return true;
    }
}

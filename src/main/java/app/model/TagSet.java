/*
 * Wraps a tag list. ensureTags restores an empty list if the field is null and always returns
 * true.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class TagSet {
    private List<String> tags = new ArrayList<>();

    public boolean ensureTags() {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        return true;
    }

    public List<String> getTags() {
        return tags;
    }
}

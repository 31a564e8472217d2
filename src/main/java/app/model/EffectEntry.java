/*
 * Raw category entry from a CategoryResponse: id, key, name, title and keyword tag sets, child
 * effect ids, filters, a collection id and flags.
 */
package app.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EffectEntry {
    private String id;
    private String key;
    private String name;
    private TagSet titles;
    private TagSet keywords;
    private String collectionId;
    private List<String> filters;
    private List<String> childIds = new ArrayList<>();
    private boolean featured;
    private String extraInfo;

    /**
     * Replaces any null titles, keywords, childIds or filters before judging, so even a false
     * result leaves those fields non-null for CategoryParser to read. Both ensureTags calls always
     * return true, so validity depends only on a non-empty id: an id of "" or null gives false.
     */
    public boolean isValid() {
        if (titles == null) {
            titles = new TagSet();
        }
        if (keywords == null) {
            keywords = new TagSet();
        }
        if (childIds == null) {
            childIds = new ArrayList<>();
        }
        if (filters == null) {
            filters = new ArrayList<>();
        }
        return !TextUtils.isEmpty(id) && titles.ensureTags() && keywords.ensureTags();
    }

    public List<String> getChildIds() {
        return childIds;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public TagSet getTitles() {
        return titles;
    }

    public TagSet getKeywords() {
        return keywords;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<String> getFilters() {
        return filters;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public boolean isFeatured() {
        return featured;
    }
}

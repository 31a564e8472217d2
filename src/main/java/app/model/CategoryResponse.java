/*
 * Raw category payload that CategoryParser reads: effects, featured effects, category entries,
 * tags, config and two paging strings. effects, categories and tags start as empty lists, while
 * featuredEffects and config start null.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryResponse {
    private String id;
    private String sortKey;
    private CategoryConfig config;
    private String nextPage;
    private List<Effect> featuredEffects;
    private List<EffectEntry> categories = new ArrayList<>();
    private List<Effect> effects = new ArrayList<>();
    private List<String> tags = new ArrayList<>();

    /**
     * Replaces a null effects, categories, config or featuredEffects, then has the config fill its
     * own defaults. tags, sortKey and nextPage are left as they are. The method always returns
     * true.
     */
    public boolean ensureInitialized() {
        if (effects == null) {
            effects = new ArrayList<>();
        }
        if (categories == null) {
            categories = new ArrayList<>();
        }
        if (config == null) {
            config = new CategoryConfig();
        }
        if (featuredEffects == null) {
            featuredEffects = new ArrayList<>();
        }
        config.ensureDefaults();
        return true;
    }

    public List<EffectEntry> getCategories() {
        return categories;
    }

    public List<Effect> getFeaturedEffects() {
        return featuredEffects;
    }

    public List<Effect> getEffects() {
        return effects;
    }

    public String getSortKey() {
        return sortKey;
    }

    public CategoryConfig getConfig() {
        return config;
    }

    public String getNextPage() {
        return nextPage;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getId() {
        return id;
    }
}

/*
 * Result of CategoryParser.parse, holding an id, categories, effects and a config. Both
 * constructors start effects and categories as empty lists, so the getters return non-null until a
 * setter stores null. The setters keep the list they are passed, not a copy.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class ParsedResponse {
    private String id;
    private List<EffectCategory> categories;
    private List<Effect> effects;
    private CategoryConfig config;

    public ParsedResponse() {
        this.effects = new ArrayList<>();
        this.categories = new ArrayList<>();
    }

    public ParsedResponse(String id) {
        this.id = id;
        this.effects = new ArrayList<>();
        this.categories = new ArrayList<>();
    }

    public List<Effect> getEffects() {
        return this.effects;
    }

    public void addEffect(Effect effectBean) {
    }

    /**
     * A null config is replaced with a fresh CategoryConfig, so config is non-null after any call.
     */
    public void setConfig(CategoryConfig config) {
        if (config == null) {
            config = new CategoryConfig();
        }
        this.config = config;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEffects(List<Effect> list) {
        this.effects = list;
    }

    public List<EffectCategory> getCategories() {
        return this.categories;
    }

    public void setVersion(String version) {
    }

    public void removeEffect(Effect effectBean) {
    }

    public void setCategories(List<EffectCategory> list) {
        this.categories = list;
    }

    public String getId() {
        return this.id;
    }

    public void setFeaturedEffects(List<Effect> list) {
    }

    public void setTags(List<String> list) {
    }
}

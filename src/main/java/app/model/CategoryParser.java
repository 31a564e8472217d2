/*
 * Turns a CategoryResponse into a ParsedResponse. parse first indexes the response's effects and
 * its featured effects by id into two maps. It then builds one EffectCategory per EffectEntry,
 * resolving each entry's child ids against the effects map. Next it attaches children to type-1
 * effects, drawing them from the featured map. Unless skipCache is set, both effect lists are
 * finally handed to EffectCache under cachePath and appKey.
 */
package app.model;

import app.data.cache.EffectCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryParser {
    private String appKey;
    private String cachePath;
    private boolean skipCache;

    public CategoryParser(String appKey, String cachePath, boolean skipCache) {
        this.appKey = appKey;
        this.cachePath = cachePath;
        this.skipCache = skipCache;
    }

    private Effect findEffect(String id, Map<String, Effect> map) {
        return map.get(id);
    }

    /**
     * Keeps the child ids that resolve and drops the rest, preserving their order. For example,
     * ids ["a", "x", "b"] with only a and b in the map give [effect a, effect b].
     */
    private List<Effect> resolveEffects(EffectEntry categoryBean, Map<String, Effect> map) {
        List<Effect> effects = new ArrayList<>();
        for (String id : categoryBean.getChildIds()) {
            Effect effectBean = map.get(id);
            if (effectBean != null) {
                effects.add(effectBean);
            }
        }
        return effects;
    }

    /**
     * Reads getTitles and getKeywords without null checks, so each entry must already have passed
     * EffectEntry.isValid, which fills them in. Only the first title tag becomes the description,
     * and only the first keyword tag becomes the subtitle; an empty tag list leaves the matching
     * field null. Every category receives the same featured-effects list object as its collection.
     */
    private List<EffectCategory> buildCategories(CategoryResponse exportBean, Map<String, Effect> map) {
        List<EffectCategory> categories = new ArrayList<>();
        if (!exportBean.getCategories().isEmpty()) {
            for (EffectEntry categoryBean : exportBean.getCategories()) {
                EffectCategory category = new EffectCategory();
                category.setId(categoryBean.getId());
                category.setName(categoryBean.getName());
                category.setKey(categoryBean.getKey());
                if (!categoryBean.getTitles().getTags().isEmpty()) {
                    category.setDescription(categoryBean.getTitles().getTags().get(0));
                }
                if (!categoryBean.getKeywords().getTags().isEmpty()) {
                    category.setSubtitle(categoryBean.getKeywords().getTags().get(0));
                }
                category.setEffects(resolveEffects(categoryBean, map));
                category.setFilters(categoryBean.getFilters());
                category.setIconUrl(categoryBean.getCollectionId());
                category.setCollection(exportBean.getFeaturedEffects());
                category.setNote(categoryBean.getExtraInfo());
                category.setFeatured(categoryBean.isFeatured());
                categories.add(category);
            }
        }
        return categories;
    }

    // Effects of type 1 get their child effects looked up by id.
    private void resolveChildren(List<Effect> list, Map<String, Effect> map) {
        // Lookups use the map that parse passes in, which holds the featured effects. A type-1
        // effect's children therefore come only from that list, and unknown ids are skipped.
        for (Effect effectBean : list) {
            if (effectBean.getType() == 1) {
                List<Effect> children = new ArrayList<>();
                for (String id : effectBean.getChildIds()) {
                    Effect child = map.get(id);
                    if (child != null) {
                        children.add(child);
                    }
                }
                effectBean.setChildren(children);
            }
        }
    }

    /**
     * Precondition: ensureInitialized must already have been called on the response.
     * featuredEffects starts null and is iterated here without a check. If two effects share an
     * id, the later one wins in each map.
     */
    public ParsedResponse parse(CategoryResponse exportBean) {
        Map<String, Effect> effectMap = new HashMap<>();
        Map<String, Effect> featuredMap = new HashMap<>();
        for (Effect effectBean : exportBean.getEffects()) {
            effectMap.put(effectBean.getId(), effectBean);
        }
        for (Effect effectBean : exportBean.getFeaturedEffects()) {
            featuredMap.put(effectBean.getId(), effectBean);
        }
        ParsedResponse parsedResponse = new ParsedResponse();
        parsedResponse.setId(appKey);
        parsedResponse.setVersion(exportBean.getId());
        parsedResponse.setEffects(exportBean.getEffects());
        parsedResponse.setFeaturedEffects(exportBean.getFeaturedEffects());
        parsedResponse.setTags(exportBean.getTags());
        parsedResponse.setCategories(buildCategories(exportBean, effectMap));
        // This runs after the effects list is stored, but the stored list is the same object. The
        // ParsedResponse, and every category built from effectMap, therefore still sees the
        // attached children.
        resolveChildren(exportBean.getEffects(), featuredMap);
        parsedResponse.setConfig(exportBean.getConfig());
        parsedResponse.addEffect(findEffect(exportBean.getSortKey(), effectMap));
        parsedResponse.removeEffect(findEffect(exportBean.getNextPage(), effectMap));
        // The cache writes come last, so the effects passed to EffectCache already carry their
        // resolved children.
        if (!skipCache) {
            EffectCache.saveEffects(cachePath, appKey, exportBean.getEffects());
            EffectCache.saveEffects(cachePath, appKey, exportBean.getFeaturedEffects());
        }
        return parsedResponse;
    }
}

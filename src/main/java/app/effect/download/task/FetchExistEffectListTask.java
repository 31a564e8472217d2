/*
 * Builds a ParsedResponse for a group from its cached category data, keeping only effects whose
 * files are in the file cache and grouping them by the cached categories. execute checks groupId,
 * reads the cache, filters the effects and stores them in effectList before building the groups,
 * since buildGroups looks effects up there. Every path sends one message 14 and returns: error
 * 10007 for an empty groupId, 10004 for a null deserialized result, an empty result with no error
 * when the data is not initialized or no effect is downloaded, and the full result otherwise.
 */
package app.effect.download.task;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import media.effects.sdk.platform.core.base.cache.FileCache;
import media.effects.sdk.platform.core.base.cache.Serializer;
import app.data.error.ErrorInfo;
import media.effects.sdk.platform.core.base.task.LooperTask;
import effect.platform.file.DebugLog;
import effect.platform.file.PathUtils;
import effect.platform.file.StreamUtils;
import app.context.ContextHelper;
import media.effects.sdk.platform.core.effect.download.result.TaskResult;
import app.model.CategoryResponse;
import app.model.Effect;
import app.model.EffectCategory;
import app.model.EffectEntry;
import app.model.ParsedResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FetchExistEffectListTask extends LooperTask {
    /**
     * Holds the downloaded effects once execute has filtered them; filterByNames reads it, so it
     * must be set before buildGroups runs.
     */
    private List<Effect> effectList;
    private String groupId;
    private ContextHelper appComponent;
    private FileCache fileCache;
    private Serializer serializer;

    public FetchExistEffectListTask(String groupId, String name, ContextHelper context,
                                    Handler taskHandler) {
        super(taskHandler, name);
        this.groupId = groupId;
        this.appComponent = context;
        this.fileCache = context.getHost().getFileCache();
        serializer = appComponent.getHost().getSerializer();
    }

    /**
     * Only valid entries become categories; each gets its own downloaded child effects but shares
     * the response's featured effects.
     */
    private List<EffectCategory> buildGroups(CategoryResponse response) {
        List<EffectEntry> fromJson = response.getCategories();
        List<EffectCategory> effectCategories = new ArrayList< >();
        EffectCategory current;
        for (EffectEntry collection : fromJson) {
            if (collection.isValid()) {
                current = new EffectCategory(collection.getId(), collection.getName(),
                        collection.getKey(),
                        filterByNames(collection.getChildIds()),
                        collection.getFilters(),
                        collection.getCollectionId());
                current.setCollection(response.getFeaturedEffects());
                current.setFeatured(collection.isFeatured());
                current.setNote(collection.getExtraInfo());
                effectCategories.add(current);
            }
        }
        return effectCategories;
    }

    /**
     * The output follows the order of names, not effectList, and keeps repeats: for names [b, a,
     * b] and effects with ids a and b the result is [b, a, b]. Names with no downloaded effect are
     * dropped.
     */
    private List<Effect> filterByNames(List<String> names) {
        List<Effect> effects = new ArrayList<>();
        for (String name : names) {
            for (Effect effect : effectList) {
                if (TextUtils.equals(name, effect.getEffectId())) {
                    effects.add(effect);
                }
            }
        }
        return effects;
    }

    private CategoryResponse readExistingList() {
        final String cachePath = PathUtils.buildPath(appComponent.getHost().getCacheDir(), groupId);
        InputStream fromCache = fileCache.openStream(cachePath);

        // Starts as an empty response, so a missing cache file or a failed deserialization returns
        // this object, not null; null comes back only if deserialize itself returns null.
        CategoryResponse response = new CategoryResponse();
        if (fromCache != null) {
            try {
                response = serializer.deserialize(fromCache, CategoryResponse.class);
            } catch (Exception e) {
                DebugLog.logError("FetchExistEffectListTask",
                        Log.getStackTraceString(e));
            }
        }

        StreamUtils.closeQuietly(fromCache);
        return response;
    }

    private List<Effect> filterDownloaded(List<Effect> effects) {
        List<Effect> filtered = new ArrayList<>();
        for (Effect effect : effects) {
            if (fileCache.contains(effect.getFileName())) {
                filtered.add(effect);
            }
        }

        return filtered;
    }

    @Override
    public void execute() {
        ParsedResponse parsed;
        CategoryResponse response;

        // Uses error 10007, distinct from the 10004 sent when the cached data deserializes to
        // null.
        if (TextUtils.isEmpty(groupId)) {
            TaskResult result = new TaskResult(new ParsedResponse(groupId),
                    new ErrorInfo(10007));
            sendMessage(14, result);
            return;
        }

        parsed = new ParsedResponse();
        response = readExistingList();
        if (response == null) {
            TaskResult result = new TaskResult(new ParsedResponse(groupId),
                    new ErrorInfo(10004));
            sendMessage(14, result);
            return;
        }
        // Uninitialized data is not an error here: the reply carries an empty result and no error.
        if (!response.ensureInitialized()) {
            TaskResult result = new TaskResult(new ParsedResponse(groupId), null);
            sendMessage(14, result);
            return;
        }
        effectList = response.getEffects();
        // Keeps only effects whose file name is in the file cache, in their cached order.
        effectList = filterDownloaded(effectList);
        if (effectList.isEmpty()) {
            TaskResult result = new TaskResult(new ParsedResponse(groupId), null);
            sendMessage(14, result);
            return;
        }

        parsed.setEffects(effectList);
        parsed.setCategories(buildGroups(response));
        parsed.setId(groupId);
        // The response's id becomes the version of the parsed result, while the result's own id is
        // groupId.
        parsed.setVersion(response.getId());
        parsed.setConfig(response.getConfig());

        sendMessage(14, new TaskResult(parsed, null));
    }
}

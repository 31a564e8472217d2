/*
 * Holds a map from effect id to its tag string, stored as passed, plus the base result's error;
 * callers read the tags through getTags.
 */
package app.effect.sdk.media.core.feature.request.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;

import java.util.Map;

/**
 * Update tags by effect id (message 52).
 */
public class TagsResult extends BaseResult {
    private final Map<String, String> tags;

    public TagsResult(Map<String, String> tags, ErrorInfo error) {
        super(error);
        this.tags = tags;
    }

    public Map<String, String> getTags() {
        return tags;
    }
}

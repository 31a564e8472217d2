package app.effect.sdk.media.core.feature.request.result;

import app.effect.sdk.media.core.base.task.BaseResult;

/**
 * The update tags were removed (message 51).
 */
public class TagRemoveRequest extends BaseResult {
    public TagRemoveRequest() {
        super(null);
    }
}

/*
 * Pairs an ItemGroup with the error and key kept by the base result; the group is stored as passed
 * and cannot be replaced afterwards.
 */
package app.effect.sdk.media.core.feature.request.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;
import app.model.ItemGroup;

/**
 * A group of items (message 24).
 */
public class GroupResult extends BaseResult {
    private final ItemGroup value;

    public GroupResult(ItemGroup value, ErrorInfo error) {
        super(error);
        this.value = value;
    }

    public ItemGroup getValue() {
        return value;
    }
}

/*
 * EventTask sends it for message 22 with a freshly made LayoutModel, so the value never carries
 * answer data; success or failure shows only through the error.
 */
package app.effect.sdk.media.core.feature.request.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;
import app.model.LayoutModel;

/**
 * A layout (message 22).
 */
public class ItemResult extends BaseResult {
    private final LayoutModel value;

    public ItemResult(LayoutModel value, ErrorInfo error) {
        super(error);
        this.value = value;
    }

    public LayoutModel getValue() {
        return value;
    }
}

/*
 * EventTask sends it for message 18 with a new LabelModel regardless of the answer, so callers
 * judge the outcome by the error alone.
 */
package app.effect.sdk.media.core.feature.request.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;
import app.model.LabelModel;

/**
 * A label (message 18).
 */
public class LabelResult extends BaseResult {
    private final LabelModel value;

    public LabelResult(LabelModel value, ErrorInfo error) {
        super(error);
        this.value = value;
    }

    public LabelModel getValue() {
        return value;
    }
}

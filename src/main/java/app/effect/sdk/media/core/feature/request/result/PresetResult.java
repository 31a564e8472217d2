/*
 * Pairs an ExtendedModel with the error and key kept by the base result; the model is stored as
 * passed and fixed after construction.
 */
package app.effect.sdk.media.core.feature.request.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;
import app.model.ExtendedModel;

/**
 * A preset (message 60).
 */
public class PresetResult extends BaseResult {
    private final ExtendedModel value;

    public PresetResult(ExtendedModel value, ErrorInfo error) {
        super(error);
        this.value = value;
    }

    public ExtendedModel getValue() {
        return value;
    }
}

/*
 * EventTask sends it for message 21 with a freshly made EmptyModel, so the value never reflects
 * the answer; only the error tells success from failure.
 */
package app.effect.sdk.media.core.feature.request.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;
import app.model.EmptyModel;

/**
 * An answer without data (message 21).
 */
public class EmptyResult extends BaseResult {
    private final EmptyModel value;

    public EmptyResult(EmptyModel value, ErrorInfo error) {
        super(error);
        this.value = value;
    }

    public EmptyModel getValue() {
        return value;
    }
}

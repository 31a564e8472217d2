/*
 * Pairs a PendingState value with the error and key kept by the base result; the state is set once
 * at construction and has no setter.
 */
package app.effect.sdk.media.core.feature.request.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;
import app.message.state.PendingState;

/**
 * A template's state (message 41).
 */
public class TitleResult extends BaseResult {
    private final PendingState value;

    public TitleResult(PendingState value, ErrorInfo error) {
        super(error);
        this.value = value;
    }

    public PendingState getValue() {
        return value;
    }
}

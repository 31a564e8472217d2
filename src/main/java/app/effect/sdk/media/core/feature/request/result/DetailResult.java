/*
 * Pairs an IdleState value with the error and key kept by the base result; the value is set once
 * at construction and has no setter.
 */
package app.effect.sdk.media.core.feature.request.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;
import app.message.state.IdleState;

/**
 * A detail (message 61).
 */
public class DetailResult extends BaseResult {
    private final IdleState value;

    public DetailResult(IdleState value, ErrorInfo error) {
        super(error);
        this.value = value;
    }

    public IdleState getValue() {
        return value;
    }
}

/*
 * Pairs an IdleState value with the base result's error and key; the value is set once at
 * construction, exactly as DetailResult does.
 */
package app.effect.sdk.media.core.feature.request.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;
import app.message.state.IdleState;

/**
 * A filter (message 23).
 */
public class FilterResult extends BaseResult {
    private final IdleState value;

    public FilterResult(IdleState value, ErrorInfo error) {
        super(error);
        this.value = value;
    }

    public IdleState getValue() {
        return value;
    }
}

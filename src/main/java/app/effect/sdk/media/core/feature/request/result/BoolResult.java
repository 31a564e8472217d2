/*
 * Carries a yes or no answer; EventTask sends it for every message code it has no case for, with
 * value true only when no error occurred.
 */
package app.effect.sdk.media.core.feature.request.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;

/**
 * A yes or no answer (message 13).
 */
public class BoolResult extends BaseResult {
    private final boolean value;

    public BoolResult(boolean value, ErrorInfo error) {
        super(error);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}

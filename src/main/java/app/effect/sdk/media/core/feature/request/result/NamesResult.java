/*
 * Carries a list of names with the base result's error. Success is decided by the error alone: a
 * null error means success even when the list is empty or null.
 */
package app.effect.sdk.media.core.feature.request.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;

import java.util.List;

/**
 * The names of the favourite effects (message 40).
 */
public class NamesResult extends BaseResult {
    private final List<String> names;

    public NamesResult(List<String> names, ErrorInfo error) {
        super(error);
        this.names = names;
    }

    public boolean isSuccess() {
        return getError() == null;
    }

    public List<String> getNames() {
        return names;
    }
}

/*
 * EventTask sends it for message 25, with a null effect when the answer had no readable data. The
 * error is kept both here and in the base.
 */
package app.effect.sdk.media.core.feature.request.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;
import app.model.Effect;

/**
 * One effect (message 25).
 */
public class EffectResult extends BaseResult {
    public ErrorInfo error;
    public Effect effect;

    public EffectResult(Effect effect, ErrorInfo error) {
        super(error);
        this.effect = effect;
        this.error = error;
    }
}

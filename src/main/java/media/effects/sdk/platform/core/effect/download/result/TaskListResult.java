package media.effects.sdk.platform.core.effect.download.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;
import app.model.Effect;

import java.util.List;

/**
 * The end of a batch download: the effects done, and the error that stopped it, if any.
 */
public class TaskListResult extends BaseResult {
    private final List<Effect> effects;

    public TaskListResult(List<Effect> effects, ErrorInfo error) {
        super(error);
        this.effects = effects;
    }

    public List<Effect> getEffects() {
        return effects;
    }
}

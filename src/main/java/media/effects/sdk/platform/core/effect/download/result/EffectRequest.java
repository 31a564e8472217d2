package media.effects.sdk.platform.core.effect.download.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;
import app.model.Effect;

/**
 * One effect of a download: its progress, or the end of its download (error null on success).
 */
public class EffectRequest extends BaseResult {
    private final Effect effect;
    private int progress;
    private long totalSize;

    public EffectRequest(Effect effect, ErrorInfo error) {
        super(error);
        this.effect = effect;
    }

    public Effect getEffect() {
        return effect;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getTotal() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}

/*
 * Holds an item together with a progress figure and a total, plus the base result's error; all
 * three fields are set once at construction. Progress is an int while total is a long, so a total
 * beyond the int range still fits.
 */
package app.effect.sdk.media.core.feature.request.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;
import app.model.ItemModel;

/**
 * An item's progress (message 54) or end (message 19).
 */
public class EffectItemResult extends BaseResult {
    private final ItemModel item;
    private final int progress;
    private final long total;

    public EffectItemResult(ItemModel item, int progress, long total, ErrorInfo error) {
        super(error);
        this.item = item;
        this.progress = progress;
        this.total = total;
    }

    public ItemModel getItem() {
        return item;
    }

    public int getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }
}

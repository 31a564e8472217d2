/*
 * Record whose busy check needs a set task whose ensureInitialized returns true.
 */
package app.message.state;

import app.effect.sdk.media.core.base.record.BaseRecord;
import app.model.CategoryResponse;

/**
 * 忙碌状态
 */
public class BusyState extends BaseRecord {
    // 当前要执行的任务
    private CategoryResponse task;

    public boolean isBusy() {
        return task != null && task.ensureInitialized();
    }

    public CategoryResponse getTask() {
        return task;
    }
}

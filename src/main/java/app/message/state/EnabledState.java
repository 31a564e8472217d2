/*
 * Record exposing an enabled flag that starts false.
 */
package app.message.state;

import app.effect.sdk.media.core.base.record.BaseRecord;

// 启用状态
public class EnabledState extends BaseRecord {
    // 是否启用
    private boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }
}

package app.message.state;

import app.effect.sdk.media.core.base.record.BaseRecord;

// 挂起状态
public class PendingState extends BaseRecord {
}

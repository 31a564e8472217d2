package app.message.state;

import app.effect.sdk.media.core.base.record.BaseRecord;

// 空闲状态
public class IdleState extends BaseRecord {
}

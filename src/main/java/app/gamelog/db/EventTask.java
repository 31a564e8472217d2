package app.gamelog.db;

/**
 * 处理打点数据的事件队列通用父类
 */
public abstract class EventTask {
}

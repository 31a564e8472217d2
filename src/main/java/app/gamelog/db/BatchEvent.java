/*
 * Queue task carrying one batch of events, which the sender posts as soon as it takes it.
 */
package app.gamelog.db;

public class BatchEvent extends EventTask {
  /**
   * 打点数据
   */
  public EventBatch batch;
}

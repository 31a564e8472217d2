package app.gamelog.db;

/**
 * Task that uploads stored events, but only while immediate is false.
 */
public class FlushEvent extends EventTask {
  /**
   * 为 false 时会把数据库中缓存的打点数据批量上传到服务器
   */
  public volatile boolean immediate = false;
}

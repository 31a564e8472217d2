/*
 * Holds the JSON array that one upload sends as its event field.
 */
package app.gamelog.db;

import org.json.JSONArray;

public class EventBatch {
  /**
   * 事件列表
   */
  public JSONArray events;
}

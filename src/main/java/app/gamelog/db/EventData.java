package app.gamelog.db;

/**
 * 一条打点事件，AppLogger 生成，LogDatabase 入库
 */
class EventData {
  long id;
  String category;
  String tag;
  String label;
  long value;
  long extValue;
  /**
   * 附加参数的 JSON 字符串，入库到 ext_json
   */
  String extJson;
  long userId;
  long timestamp;
  /**
   * 为 true 时不入库
   */
  boolean realTime;
}

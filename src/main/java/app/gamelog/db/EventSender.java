/*
 * Runs a background thread that takes tasks from a shared blocking queue and uploads event data as
 * JSON, using the GZIP content-encoding option of the post call. A BatchEvent posts its own events
 * at once, and a FlushEvent with immediate false posts what the log database returns. Every upload
 * carries the shared header object. Other threads change that header through the synchronized
 * update methods, and this thread serializes it under the same monitor. Each upload is tried at
 * most twice, and only an I/O failure leads to the second try; shutdown ends the loop.
 */
package app.gamelog.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import sdk.util.Logger;
import sdk.util.NetUtil;
import sdk.api.ApiUrls;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSender extends Thread {
  private final Context context;
  private final BlockingQueue<EventTask> queue;
  private final JSONObject header;
  /**
   * Set by shutdown before it interrupts, so run can tell a shutdown from a stray interrupt;
   * volatile so the worker thread sees the write.
   */
  private volatile boolean stopped = false;
  /**
   * Read once at construction; a later change to the logger's debug setting does not affect this
   * sender.
   */
  private final boolean debug;

  EventSender(Context context, JSONObject header, BlockingQueue<EventTask> queue) {
    super("LogReaper");
    this.context = context;
    this.header = header;
    this.queue = queue;
    debug = Logger.isDebug();
  }

  private LogDatabase getDatabase(Context context) {
    return LogDatabase.getInstance(context);
  }

  /**
   * 把这一批打点数据直接发送到服务器，网络异常时重试一次
   *
   * @param eventBatch 当前需要发送的打点数据
   */
  private void sendEvent(EventBatch eventBatch) {
    if (eventBatch == null) {
      return;
    }
    // With no network, nothing is posted and this method does not store the batch anywhere.
    if (!NetUtil.isNetworkAvailable(context)) {
      return;
    }
    try {
      JSONObject body = new JSONObject();
      body.put("header", header);
      body.put("event", eventBatch.events);
      String data;
      // The shared header is read under the same monitor as its edits.
      synchronized (this) {
        data = body.toString();
      }
      boolean retry = false;
      // At most two attempts. An IOException sets retry and loops once more, while a false reply
      // or any other Throwable breaks out. Example: an IOException then a success gives two posts;
      // false on the first post gives one.
      for (int i = 0; i < 2; ++i) {
        try {
          // Posts to the debug log URL, and this body has no magic_tag, unlike the body built by
          // flushPending.
          boolean result = postLog(ApiUrls.DEBUG_LOG_URL, data);
          if (result) {
            return;
          } else {
            retry = false;
          }
        } catch (IOException e) {
          retry = true;
        } catch (Throwable t) {
          Log.e("LGAppLog", "send event exception: " + t);
          retry = false;
        }
        if (!retry) {
          break;
        }
      }
    } catch (Exception e) {
      Logger.e("LGAppLog", "send event exception: " + e);
    }
  }

  /**
   * 对每一种不同的EventTask做不同的操作
   *
   * @param task BatchEvent：表示根据传递过来的EventBatch开始处理打点数据的上传 FlushEvent：表示需要把上一批缓存的打点数据发送到服务器
   */
  private void dispatch(EventTask task) {
    if (task == null) {
      return;
    }
    // Only a FlushEvent whose immediate flag is false triggers a flush; one with immediate true
    // does nothing here, and other task types are ignored.
    if (task instanceof FlushEvent) {
      boolean immediately = ((FlushEvent) task).immediate;
      if (!immediately) {
        flushPending();
      }
    } else if (task instanceof BatchEvent) {
      final EventBatch batch = ((BatchEvent) task).batch;
      sendEvent(batch);
    }
  }

  private String getReportUrl() {
    return ApiUrls.LOG_URL;
  }

  /**
   * 向服务器发送一批events数据
   *
   * @return true if success
   */
  private boolean postLog(String url, String data)
      throws UnsupportedEncodingException, JSONException {
    String reply = NetUtil.post(url, data.getBytes("UTF-8"), NetUtil.ContentEncoding.GZIP,
        "application/json; charset=utf-8");
    boolean success = false;
    // A null or empty reply leaves success false without parsing.
    if (reply != null && reply.length() != 0) {
      if (debug) {
        Logger.d("LGAppLog", "app_log response: " + reply);
      }
      // A reply that is not a JSON object throws JSONException to the caller, which counts it as a
      // failure without a retry.
      JSONObject response = new JSONObject(reply);
      String magic_tag = response.optString("magic_tag");
      String message = response.optString("message");
      // Success needs both magic_tag equal to ss_app_log and message equal to success; either one
      // alone returns false.
      if ("ss_app_log".equals(magic_tag)) {
        if ("success".equals(message)) {
          success = true;
        }
      }
      if (success) {
        try {
          long server_time = response.optLong("server_time");
          if (server_time > 0) {
            JSONObject reportTime = new JSONObject();
            reportTime.put("server_time", server_time);
            reportTime.put("local_time", (System.currentTimeMillis() / 1000));
          }
        } catch (Exception e) {
          // pass
        }
      }
    }
    return success;
  }

  /**
   * 把数据库中缓存的打点数据批量发送到服务器
   */
  private void flushPending() {
    if (!NetUtil.isNetworkAvailable(context)) {
      return;
    }
    try {
      LogDatabase database = getDatabase(context);
      JSONObject body = new JSONObject();
      body.put("magic_tag", "ss_app_log");
      body.put("header", header);

      JSONArray datas = database.pollEventsAsJson();
      // When the database yields an empty array, no request is made.
      if (datas.length() > 0) {
        body.put("event", datas);
        String data;
        synchronized (this) {
          data = body.toString();
        }
        if (debug) {
          Log.e("LGAppLog", "sendEvent: log ---" + data);
        }
        boolean retry = false;
        // Same two-attempt rule as sendEvent, but against the report URL.
        for (int i = 0; i < 2; ++i) {
          try {
            boolean result = postLog(getReportUrl(), data);
            if (debug) {
              Log.e("LGAppLog", "sendEvent:  the result of event for send is " + result);
            }
            if (result) {
              return;
            } else {
              retry = false;
            }
          } catch (IOException e) {
            retry = true;
          } catch (Throwable t) {
            Log.e("LGAppLog", "send event exception: " + t);
            retry = false;
          }
          if (!retry) break;
        }
      }
    } catch (Exception e) {
      Logger.e("LGAppLog", "send event exception: " + e);
    }
  }

  /**
   * The flag is set before interrupt so the catch in run sees it. If the thread is busy uploading,
   * the pending interrupt makes the next take throw, and the loop ends there.
   */
  public void shutdown() {
    stopped = true;
    interrupt();
  }

  /**
   * 更新oaid
   */
  synchronized void updateOaid(String oaid) {
    try {
      this.header.put("oaid", oaid);
    } catch (Exception e) {
      Logger.e("LGAppLog", "updateOaid exception: " + e);
    }
  }

  /**
   * 更新设备id和安装id
   */
  synchronized void updateDeviceIds(String deviceID, String installID) {
    try {
      this.header.put("bd_did", deviceID);
      this.header.put("install_id", installID);
    } catch (Exception e) {
      if (debug) {
        Logger.e("LGAppLog", "updateDeviceIDAndInstallID exception: " + e);
      }
    }
  }

  /**
   * 把额外的字段加入到header中
   */
  synchronized void addHeaders(Map<String, Object> headerMap) {
    try {
      // A null or empty map changes nothing. Entries with an empty key or a null value are
      // skipped, and an existing key is overwritten. An exception stops the remaining entries.
      if (headerMap == null || headerMap.isEmpty()) return;
      for (Map.Entry<String, Object> headerItem : headerMap.entrySet()) {
        String key = headerItem.getKey();
        Object value = headerItem.getValue();
        if (!TextUtils.isEmpty(key) && value != null) {
          this.header.put(key, value);
        }
      }
    } catch (Exception e) {
      Logger.log("LGAppLog", "addHeaderInfo()" + Log.getStackTraceString(e));
    }
  }

  @Override
  public void run() {
    BlockingQueue<EventTask> queue = this.queue;
    while (true) {
      try {
        // take blocks until a task arrives, so tasks run one at a time in queue order.
        dispatch(queue.take());
      } catch (InterruptedException e) {
        // An interrupt without shutdown is swallowed, and the loop waits for the next task.
        if (stopped) {
          break;
        }
      }
    }
  }
}

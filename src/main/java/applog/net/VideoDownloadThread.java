/*
 * Background thread that stores a list of cross-promotion recommendations in the log database,
 * then downloads each one's video into a cache file, one after another. A video is skipped when
 * its file exists and the database already counts a download for its rec id. A file without such a
 * record is deleted and fetched again. After each successful write, the entry is marked as
 * downloaded with its file path, and a finish event is reported.
 */
package applog.net;

import android.util.Log;

import app.log.AppLogger;
import host.common.lib.core.media.cache.VideoFileLocator;
import app.gamelog.db.LogDatabase;
import applog.promotion.Recommendation;
import ads.sdk.GameSdk;
import login.util.EventReporter;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 管理所有下载任务的线程逻辑
 */
public class VideoDownloadThread extends Thread {

  private LogDatabase database;

  private final List<Recommendation> recommendations;

  VideoDownloadThread(List<Recommendation> recommendations) {
    super("DownloadThread");
    this.recommendations = recommendations;
    // The database is looked up with the SDK's context when the thread object is built, before it
    // starts.
    this.database = LogDatabase.getInstance(GameSdk.getInstance().getContext());
  }

  /**
   * 交叉推广下载视频
   */
  private void downloadVideo(String url, int recId) {
    AppLogger.log("FenviFenLog", "handleVideoDownload(): start download; rec_id" + recId);
    EventReporter.report("cross_promotion", "material_download_start", null);
    //查询是否有下载过
    File videoFile = VideoFileLocator.getVideoFile(GameSdk.getInstance().getContext(), url, recId);
    // A cache hit needs both an existing file and a recorded download; a file alone is discarded.
    if (videoFile != null && videoFile.exists()) {
      //查询下载记录
      int infoCount = database.countVideoDownloads(recId);
      AppLogger.log("FenviFenLog", "handleVideoDownload(): query video download ; rec_id" + recId
          + " count =" + infoCount);
      if (infoCount > 0) {
        //该资源素材已缓存
        return;
      } else {
        //清除重新缓存
        videoFile.delete();
      }
    }
    OkHttpClient okHttpClient = RequestManager.getInstance().getClient();
    Request request = new Request.Builder().url(url).build();
    Source responseBody = null;
    BufferedSink sink = null;
    try {
      // execute blocks this thread until the response arrives; its body is then streamed into the
      // file.
      Response response = okHttpClient.newCall(request).execute();
      responseBody = response.body().source();
      // An error reply is not a video: nothing is written or recorded, as for a failed request.
      if (!response.isSuccessful()) {
        throw new IOException("video download failed: HTTP " + response.code());
      }
      sink = Okio.buffer(Okio.sink(videoFile));
      sink.writeAll(responseBody);
    } catch (IOException e) {
      AppLogger.log("FenviFenLog",
          "handleVideoDownload() exception:" + Log.getStackTraceString(e));
      return;
    } finally {
      // Both streams are closed on every path, and a failing close is only printed; closing the
      // buffered sink also flushes any bytes still buffered to the file.
      if (sink != null) {
        try {
          sink.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (responseBody != null) {
        try {
          responseBody.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    AppLogger.log("FenviFenLog", "handleVideoDownload(): download suc, rec_id=" + recId
        + " file =" + videoFile.getName());
    // updateVideoDownload marks the rec id as downloaded with the file's absolute path; its result
    // is only logged.
    AppLogger.log("FenviFenLog", "updateDownloadStatus(): the number of rows affected is "
        + database.updateVideoDownload(recId, true, videoFile.getAbsolutePath()));
    //下载视频结束
    EventReporter.report("cross_promotion", "material_download_finish", null);
  }

  /**
   * Each call starts a separate thread and returns at once.
   */
  public static void startDownloads(List<Recommendation> recommendations) {
    new VideoDownloadThread(recommendations).start();
  }

  @Override
  public void run() {
    AppLogger.log("FenviFenLog",
        "run() : video download thread  start; current thread " + Thread.currentThread().getName());
    //如果未下发视频，则不进行下载
    if (recommendations.isEmpty()) {
      return;
    }
    //替换旧的缓存记录
    if (database != null) database.replaceCrossPromotions(recommendations);
    //执行下载缓存
    for (Recommendation recommendation : recommendations) {
      downloadVideo(recommendation.getVideoUrl(), recommendation.getRecId());
    }
    AppLogger.log("FenviFenLog",
        "run() : video download thread  end; current thread " + Thread.currentThread().getName());
  }
}

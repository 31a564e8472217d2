/*
 * Holds one cross-promotion entry and parses the server reply that lists them.
 * parseRecommendations reads the data object and builds one instance per array element through the
 * builder. It applies the shared button text and colors to each instance, then hands the whole
 * list to a new download thread. Instances are made only through the builder and have no setters.
 */
package applog.promotion;

import app.log.AppLogger;
import applog.net.VideoDownloadThread;
import sdk.util.StringUtils;
import ads.sdk.GameSdk;
import login.util.EventReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recommendation {

  private String appId;
  private String buttonBackgroundColor;
  private String buttonText;
  private String buttonTextColor;
  private String downloadUrl;
  private boolean enabled;
  private int gameId;
  private String gameName;
  private String pkgName;
  private int priority;
  private int recId;
  private int status;
  private String title;
  private String videoUrl;
  // Local state kept beside each stored entry; a parsed entry starts with none.
  private int startDownload;
  private boolean videoDownload;
  private int showCount;

  /**
   * startDownload, videoDownload and showCount are not set here, so they stay 0, false and 0.
   */
  private Recommendation(RecommendationBuilder builder) {
    recId = builder.recId;
    title = builder.title;
    appId = builder.appId;
    gameName = builder.gameName;
    pkgName = builder.pkgName;
    videoUrl = builder.videoUrl;
    gameId = builder.gameId;
    downloadUrl = builder.downloadUrl;
    status = builder.status;
    enabled = builder.enabled;
    priority = builder.priority;
    buttonBackgroundColor = builder.buttonBackgroundColor;
    buttonText = builder.buttonText;
    buttonTextColor = builder.buttonTextColor;
  }

  /**
   * Parsing runs on the caller's thread, and only the downloads go to a background thread. A
   * JSONException anywhere, such as invalid text, is printed and no download thread is started, so
   * entries parsed before it are discarded.
   */
  public static void parseRecommendations(String str) {
    List<Recommendation> recommendations = new ArrayList<>();
    try {
      // A reply without a data object still logs a count of 0 and starts a download thread with an
      // empty list, which returns at once.
      JSONObject jsonObject = new JSONObject(str).optJSONObject("data");
      if (jsonObject != null) {
        // The button settings sit at data level, not per entry, so every entry gets the same
        // values.
        String button_background_color = jsonObject.optString("button_background_color");
        String button_text = jsonObject.optString("button_text");
        String button_text_color = jsonObject.optString("button_text_color");
        JSONArray jsonArray = jsonObject.optJSONArray("recommendations");
        if (jsonArray != null) {
          for (int i = 0; i < jsonArray.length(); i++) {
            // getJSONObject throws on a non-object element and aborts the whole parse. Missing
            // fields give "" or 0. Example: an entry holding only rec_id 5 yields recId 5, empty
            // strings and gameId 0.
            JSONObject entry = jsonArray.getJSONObject(i);
            RecommendationBuilder builder = new RecommendationBuilder();
            builder.setTitle(entry.optString("title"));
            builder.setPkgName(entry.optString("pkg_name"));
            builder.setGameName(entry.optString("game_name"));
            builder.setGameId(entry.optInt("game_id"));
            builder.setAppId(entry.optString("app_id"));
            builder.setRecId(entry.optInt("rec_id"));
            builder.setVideoUrl(entry.optString("video_url"));
            builder.setDownloadUrl(entry.optString("download_url"));
            // Every parsed entry starts with status 0; priority and enabled are not read here, so
            // they stay 0 and false.
            builder.setStatus(0);
            // An empty or absent value keeps the builder default, while a non-empty one replaces
            // it for every entry.
            if (!StringUtils.isEmpty(button_text)) {
              builder.setButtonText(button_text);
            }
            if (!StringUtils.isEmpty(button_background_color)) {
              builder.setButtonBackgroundColor(button_background_color);
            }
            if (!StringUtils.isEmpty(button_text_color)) {
              builder.setButtonTextColor(button_text_color);
            }
            Recommendation recommendation = builder.build();
            recommendations.add(recommendation);
          }
        }
      }
      AppLogger.logModule("FenviFenLog", "fun_cross_promotion 交叉推广",
          "线上下发的交叉推广资源素材数量为：" + recommendations.size());
      // The material_get event is reported only when the SDK is in verbose mode.
      if (GameSdk.getInstance().isVerbose()) {
        EventReporter.report("cross_promotion", "material_get", null);
      }
      // The download thread receives this same list object.
      VideoDownloadThread.startDownloads(recommendations);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public int getStartDownload() {
    return startDownload;
  }

  public boolean isVideoDownload() {
    return videoDownload;
  }

  public int getShowCount() {
    return showCount;
  }

  public String getAppId() {
    return appId;
  }

  public String getButtonBackgroundColor() {
    return buttonBackgroundColor;
  }

  public String getButtonText() {
    return buttonText;
  }

  public String getButtonTextColor() {
    return buttonTextColor;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public int getGameId() {
    return gameId;
  }

  public String getGameName() {
    return gameName;
  }

  public String getPkgName() {
    return pkgName;
  }

  public int getRecId() {
    return recId;
  }

  public int getPriority() {
    return priority;
  }

  public int getStatus() {
    return status;
  }

  public String getTitle() {
    return title;
  }

  public String getVideoUrl() {
    return videoUrl;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Mutable builder in which unset strings are null and ints are 0. The three button fields start
   * with fixed defaults that parseRecommendations replaces only with non-empty values.
   */
  public static final class RecommendationBuilder {

    private int recId;
    private String title;
    private String appId;
    private String gameName;
    private String pkgName;
    private String videoUrl;
    private int gameId;
    private String downloadUrl;
    private int status;
    private boolean enabled;
    private String extra;
    private int priority;
    private String buttonBackgroundColor = "#ffffd815";
    private String buttonText = "立即试玩！";
    private String buttonTextColor = "#000000";

    public RecommendationBuilder setGameId(int gameId) {
      this.gameId = gameId;
      return this;
    }

    public RecommendationBuilder setAppId(String appId) {
      this.appId = appId;
      return this;
    }

    /**
     * Each call makes a new instance from the builder's current values.
     */
    public Recommendation build() {
      return new Recommendation(this);
    }

    public RecommendationBuilder setRecId(int recId) {
      this.recId = recId;
      return this;
    }

    public RecommendationBuilder setButtonBackgroundColor(String buttonBackgroundColor) {
      this.buttonBackgroundColor = buttonBackgroundColor;
      return this;
    }

    public RecommendationBuilder setStatus(int status) {
      this.status = status;
      return this;
    }

    public RecommendationBuilder setButtonText(String buttonText) {
      this.buttonText = buttonText;
      return this;
    }

    public RecommendationBuilder setButtonTextColor(String buttonTextColor) {
      this.buttonTextColor = buttonTextColor;
      return this;
    }

    public RecommendationBuilder setDownloadUrl(String downloadUrl) {
      this.downloadUrl = downloadUrl;
      return this;
    }

    public RecommendationBuilder setGameName(String gameName) {
      this.gameName = gameName;
      return this;
    }

    public RecommendationBuilder setPkgName(String pkgName) {
      this.pkgName = pkgName;
      return this;
    }

    public RecommendationBuilder setTitle(String title) {
      this.title = title;
      return this;
    }

    public RecommendationBuilder setVideoUrl(String videoUrl) {
      this.videoUrl = videoUrl;
      return this;
    }
  }
}

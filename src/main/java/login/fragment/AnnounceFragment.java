/*
 * Shows one announcement from a list as a popup with a WebView, handling update-version,
 * activity-announce and agreement-style entries. newInstance packs the list and a start index into
 * arguments; onCreateView inflates the popup and finds its two containers; onActivityCreated picks
 * the entry, and setupViews chooses a layout, wires the buttons, configures the WebView and
 * JsBridge and, for updates, binds a download before the page URL is loaded. The web clients and
 * the retry button share the errorShown and reloading flags to decide whether the retry or loading
 * view shows. Closing, confirming or pressing back calls showNextAnnounce, which either pushes a
 * new fragment for the next index or finishes the activity.
 */
package login.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.sdk.views.CircleWebview;
import com.ss.union.login.sdk.model.Announce;

import ads.sdk.JsBridge;

import app.gamelog.db.LogDatabase;
import login.util.EventReporter;
import app.login.data.AppData;
import app.login.data.AppUtil;
import app.login.data.WebSettingsConfigurator;
import app.fenvifen.download.FenviFenDownloader;

import gamecore.common.sdk.base.media.device.DeviceInfo;

import downloader.api.core.DownloadController;
import downloader.api.core.DownloadStatusListener;
import downloader.api.core.DownloadTask;
import downloader.api.model.DownloadInfo;

import sdk.util.AuthCallback;
import sdk.util.Logger;
import sdk.util.ResourceUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance shows exactly one list entry; moving on replaces the fragment rather than reusing
 * it.
 */
public class AnnounceFragment extends BaseMobileFragment implements AuthCallback.Listener {

  public static final String TAG = "n";

  /**
   * Found only in setupLayout, so it is set only for the update and agreement layouts;
   * onConfigurationChanged pads it for agreement entries.
   */
  private RelativeLayout agreeBottomLayout;

  /**
   * Routes navigation and load errors for the popup page into the fragment's loading, retry and JS
   * bridge state.
   */
  class AnnounceWebClient extends WebViewClient {
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Logger.debug(TAG, "shouldOverrideUrlLoading " + url);
      // Plain http or https links return false so the WebView loads them itself.
      if (AppUtil.isHttpUrl(url)) {
        return false;
      }
      try {
        Uri uri = Uri.parse(url);
        // Links with this custom scheme go to the JS bridge; any non-http link that parses returns
        // true below, so the WebView never loads it even when the scheme differs or the bridge is
        // null.
        if ("bytedance".equals(uri.getScheme())) {
          if (jsBridge != null) {
            try {
              jsBridge.handleUri(uri);
            } catch (Exception exp) {
              Logger.warn(TAG, "TTAndroidObj handleUri exception: " + exp);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        // A URL that cannot be parsed is left for the WebView to handle.
        return false;
      }
      return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override public void onReceivedError(WebView view, WebResourceRequest request,
        WebResourceError error) {
      super.onReceivedError(view, request, error);
      Logger.error(TAG,
          "onReceivedError: " + view.getUrl() + ",error:" + error.getErrorCode()
              + ",:" + error.getDescription() + ",url:" + view.getUrl() + ",:" + request.getUrl());
      // Only a failure of the page's own current URL shows the retry view; failing sub-resources
      // such as images are just logged.
      if (request.getUrl().toString().equals(view.getUrl())) {
        showWebError();
      }
    }

    /**
     * Legacy callback; on Android 6.0 and later the request-based overload above handles errors,
     * so this one returns to avoid showing the error twice.
     */
    @Override public void onReceivedError(WebView view, int errorCode, String description,
        String failingUrl) {
      Logger.error(TAG, "errorCode: " + errorCode + " description: " + description
          + "failingUrl: " + failingUrl);
      //在6.0以下执行
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return;
      }
      showWebError();
    }

    @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Any SSL error cancels that load instead of proceeding.
      handler.cancel();
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);

      if (loadingView != null) {
        loadingView.setVisibility(View.VISIBLE);
      }
      // While a retry is in progress (reloading set), the retry view is left as it is instead of
      // being hidden here.
      if (retryView != null && retryView.getVisibility() == View.VISIBLE && !reloading) {
        retryView.setVisibility(View.GONE);
      }
    }

    @Override public void onPageFinished(WebView view, String url) {
      // Page data is pushed only when the announcement's own URL finishes, not for other pages the
      // WebView navigates to.
      if (url.equals(announce.url)) {
        notifyJsAnnounceInfo();
      }
      super.onPageFinished(view, url);
      // onPageFinished also fires after a failed load; errorShown keeps the retry view visible in
      // that case instead of swapping it for the page.
      if (!errorShown) {
        webView.setVisibility(View.VISIBLE);
        if (retryView != null) {
          retryView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
          loadingView.setVisibility(View.GONE);
        }
      }
    }

    @Override public void onLoadResource(WebView view, String url) {
      Logger.debug(TAG, "onLoadResource " + url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      if (Logger.isDebug()) {
        Logger.verbose(TAG, "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
      }
      super.doUpdateVisitedHistory(view, url, isReload);
    }
  }

  /**
   * Forwards load progress so the loading view can be hidden once it reaches 100.
   */
  class AnnounceChromeClient extends WebChromeClient {

    @Override public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);
      Logger.debug(TAG, "onProgressChanged:" + newProgress);
      updateProgress(newProgress);
    }
  }

  private WebView webView;

  private TextView titleView;

  private ImageView agreeSwitch;

  private Button agreeButton;

  private View rootView;

  private Activity activity;
  private View updateLayout;
  private View activityLayout;
  private View loadingView;
  private View closeView;
  private View retryView;

  /**
   * The full list is passed unchanged to each following fragment; index is this entry's position
   * in it.
   */
  private ArrayList<Announce> announces;

  private Announce announce;
  private int index;

  /**
   * Starts as agreed; the agreement row toggles it and trackWindowEvent reports it as error_code 0
   * or 1.
   */
  private boolean agreed = true;

  /**
   * Set by the retry button and cleared by showWebError; errorShown is set only by showWebError
   * and cleared on retry.
   */
  boolean reloading = false;
  boolean errorShown = false;
  protected JsBridge jsBridge;

  /**
   * Stays 0 unless startUpdateDownload runs; reportUpdateWindow and cancelDownload use it to refer
   * to the same download.
   */
  private long downloadId = 0;
  /**
   * Lets reportUpdateWindow report at most once per fragment even if the update button is tapped
   * again.
   */
  private boolean windowReported = false;
  /**
   * -1 matches no real orientation, so the first configuration change always applies the layout
   * sizes.
   */
  private int lastOrientation = -1;

  /**
   * Applies the shared settings first, then blocks mixed http content on Lollipop and later, then
   * installs this fragment's two clients.
   */
  private void setupWebView() {
    WebSettingsConfigurator configurator = WebSettingsConfigurator.with(getActivity());
    configurator.setEnabled(true);
    configurator.apply(webView);

    WebSettings settings = webView.getSettings();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
    webView.setWebViewClient(new AnnounceWebClient());
    webView.setWebChromeClient(new AnnounceChromeClient());
  }

  /**
   * The download id is 0 here unless the entry qualified for startUpdateDownload.
   */
  private void reportUpdateWindow() {
    if (windowReported) {
      return;
    }
    FenviFenDownloader
        .getInstance()
        .handleClick(downloadId, announce.modelId, -1L, announce.id, "update_window", "");
    windowReported = true;
  }

  /**
   * Runs only for update entries that have both a download URL and a file name; otherwise
   * downloadId stays 0.
   */
  private void startUpdateDownload() {
    if (announce.type != Announce.Type.UPDATE_VERSION.value) {
      return;
    }
    if (TextUtils.isEmpty(announce.downloadUrl) || TextUtils.isEmpty(announce.fileName)) {
      return;
    }

    Announce current = announce;
    String url = current.downloadUrl;
    String name = current.fileName;
    String packageName = current.packageName;
    // The id is the absolute value of the URL's hash, for example -12345 becomes 12345, so the
    // same URL maps to the same id in bind, handleClick and unbind.
    int hashCode = url.hashCode();
    downloadId = hashCode < 0 ? -hashCode : hashCode;

    // Every callback only logs; progress is not reflected in this fragment's UI.
    final DownloadStatusListener downloadListener = new DownloadStatusListener() {

      @Override
      public void onIdle() {
        Logger.debug(TAG, "onIdle");
      }

      @Override
      public void onDownloadActive(DownloadInfo info, int percent) {
        Logger.debug(TAG, "DownloadListenerForBtn onDownloadActive percent:" + percent);
      }

      @Override
      public void onDownloadFailed(DownloadInfo info) {

        Logger.debug(TAG, "DownloadListenerForBtn onDownloadFailed");
      }

      @Override
      public void onDownloadPaused(DownloadInfo info, int percent) {

        Logger.debug(TAG, "DownloadListenerForBtn onDownloadPaused");
      }

      @Override
      public void onDownloadFinished(DownloadInfo info) {
        Logger.error(TAG, "DownloadListenerForBtn onDownloadFinished");
      }

      @Override
      public void onInstalled(DownloadInfo info) {

        Logger.debug(TAG, "DownloadListenerForBtn onInstalled");
      }

      @Override
      public void onDownloadStart(DownloadTask task, DownloadController controller) {

        Logger.debug(TAG, "DownloadListenerForBtn onDownloadStart");
      }
    };
    // Binds the listener under downloadId first, then marks the downloader active for this
    // activity.
    FenviFenDownloader
        .getInstance()
        .bind(activity, downloadId, url, name, packageName, announce.appName, downloadListener);
    FenviFenDownloader.getInstance().setActive(activity, true);
  }

  /**
   * Skips finish when the activity is already finishing, so repeated dismissals are harmless.
   */
  private void finishActivity() {
    if (!activity.isFinishing()) {
      activity.finish();
    }
  }

  /**
   * The activity layout's WebView is cast to CircleWebview, so that view in the layout must be of
   * that type for the corner radius to apply.
   */
  private void initActivityViews() {
    activityLayout.setVisibility(View.VISIBLE);
    updateLayout.setVisibility(View.GONE);
    // ... init webView ...
    webView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "activity_webview"));
    ((CircleWebview) webView).setRadius(getResources().
        getDimensionPixelSize(ResourceUtils.getInstance().getIdentifier("dimen", "lg_tt_ss_circle_webview_redius")));
    closeView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_activity_close"));
    loadingView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "loading"));
    retryView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "loading_retry"));
  }

  /**
   * Needs the views from onCreateView; each layout branch assigns webView, closeView, loadingView
   * and retryView, which the listeners and setupWebView below rely on. Any type other than update
   * or announce takes the agreement layout.
   */
  private void setupViews() {
    if (announce.type == Announce.Type.UPDATE_VERSION.value) {
      setupLayout(true);
    } else if (announce.type == Announce.Type.ANNOUNCE.value) {
      initActivityViews();
    } else {
      setupLayout(false);
    }
    closeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showNextAnnounce();
        trackWindow("window_close");
      }
    });
    retryView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Flags are reset before reload so onPageStarted keeps the retry view alone and
        // onPageFinished can show the page again.
        reloading = true;
        errorShown = false;
        webView.reload();
        showWebLoading();
      }
    });
    titleView.setText(announce.title);
    setupWebView();
    // A new bridge is created per fragment and pointed at this WebView and fragment; onDestroy
    // detaches both.
    jsBridge = AppData.getInstance().createController(getActivity());
    jsBridge.setWebView(webView);
    jsBridge.setFragment(this);
    startUpdateDownload();
  }

  /**
   * Sends the entry's image, content, links and the device id to the page's noticeInfo function;
   * if a put fails, the object built so far is still sent.
   */
  private void notifyJsAnnounceInfo() {
    JSONObject data = new JSONObject();
    try {
      data.put("image", announce.image);
      data.put("content", announce.content);
      data.put("image_link", announce.imageLink);
      data.put("image_last_link", announce.imageLastLink);
      data.put("content_last_link", announce.contentLastLink);
      data.put("bd_did", DeviceInfo.getDeviceId());
    } catch (JSONException e) {
      Logger.error(TAG, "JSONException:" + e.getMessage());
    }
    String jsStr = "javascript:ToutiaoJSBridge.noticeInfo(" + data.toString() + ");";
    evaluateJs(jsStr);
  }

  /**
   * Keeps the WebView visible under the retry view and sets errorShown so a later onPageFinished
   * does not hide the retry view.
   */
  private void showWebError() {
    webView.setVisibility(View.VISIBLE);
    if (retryView != null) {
      retryView.setVisibility(View.VISIBLE);
    }
    reloading = false;
    errorShown = true;
  }

  private void showWebLoading() {
    webView.setVisibility(View.VISIBLE);
    if (retryView != null) {
      retryView.setVisibility(View.GONE);
    }
    if (loadingView != null) {
      loadingView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Unbinds whatever id is stored, which is 0 when no download was started.
   */
  private void cancelDownload() {
    FenviFenDownloader.getInstance().unbind(downloadId);
  }

  /**
   * The "announces" and "index" keys must match those read in onActivityCreated.
   */
  public static AnnounceFragment newInstance(ArrayList<Announce> announces, int startIndex) {
    AnnounceFragment fragment = new AnnounceFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelableArrayList("announces", announces);
    bundle.putInt("index", startIndex);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Maps the entry type to event_type_value (activity, update or authorize window; empty for other
   * types) and adds notice_id, plus event_value when value is non-empty.
   */
  private void trackWindowEvent(String event, String value) {
    JSONObject extra = new JSONObject();
    String eventTypeValue = "";
    if (announce.type == Announce.Type.ANNOUNCE.value) {
      eventTypeValue = "activity_window";
    }
    else if (announce.type == Announce.Type.UPDATE_VERSION.value) {
      eventTypeValue = "update_window";
    } else if (announce.type == Announce.Type.USER_AGGREMENT.value) {
      eventTypeValue = "authorize_window";
    }
    try {
      // 授权协议事件需要错误码
      if (event.equals("window_click") && eventTypeValue.equals("authorize_window")) {
        // Only a click on an agreement window carries error_code: agreed gives 0, declined gives
        // 1.
        extra.put("error_code", agreed ? 0 : 1);
      }

      extra.put("event_type_value", eventTypeValue);
      extra.put("notice_id", announce.id);
      if (!TextUtils.isEmpty(value)) {
        extra.put("event_value", value);
      }
    } catch (JSONException e) {
      Logger.debug(TAG, "JSONException:" + e.getMessage());
    }
    EventReporter.track("Light_GAME", event, announce.modelId, extra);
  }

  /**
   * Hides the loading view once progress reaches 100; lower values change nothing, and
   * onPageFinished also hides it.
   */
  private void updateProgress(int value) {
    if (value >= 100) {
      if (loadingView != null) {
        loadingView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * On KitKat and later the script runs through evaluateJavascript and its result is logged; older
   * versions run it as a javascript: URL.
   */
  private void evaluateJs(String msg) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      webView.evaluateJavascript(msg, new ValueCallback<String>() {
        @Override public void onReceiveValue(String value) {
          Logger.debug(TAG, "value:" + value);
        }
      });
    } else {
      webView.loadUrl(msg);
    }
  }

  private void trackWindow(String event) {
    trackWindowEvent(event, "");
  }

  /**
   * One layout serves update and agreement entries; isUpdate chooses between the update buttons
   * and the agreement row.
   */
  private void setupLayout(boolean isUpdate) {
    activityLayout.setVisibility(View.GONE);
    updateLayout.setVisibility(View.VISIBLE);

    // ... init webView ...
    webView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "webview"));
    closeView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "announce_top_close"));
    Button updateButton = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "update_btn"));
    Button unUpdateButton = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "un_update_btn"));
    agreeBottomLayout =
        rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "user_agree_bottom_rl"));
    agreeButton = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "agree_btn"));
    LinearLayout agreementLayout =
        rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "user_agreement_layout"));
    agreeSwitch = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "user_agreement_switch"));
    TextView agreementText = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "user_agreement_tv"));
    loadingView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "agree_loading"));
    retryView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "agree_loading_retry"));
    if (isUpdate) {

      updateButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The update click is reported to the downloader before the fragment moves on.
          reportUpdateWindow();
          showNextAnnounce();
          trackWindow("window_click");
        }
      });

      unUpdateButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          showNextAnnounce();
          // Declining an update is tracked as a window click with event_value non_download.
          trackWindowEvent("window_click", "non_download");
        }
      });

      // 隐藏授权协议
      agreementLayout.setVisibility(View.GONE);
      // 隐藏授权协议下面的按钮
      agreeButton.setVisibility(View.GONE);
      // 显示升级按钮
      updateButton.setVisibility(View.VISIBLE);
      unUpdateButton.setVisibility(View.VISIBLE);
      // 设置弹窗宽度
      LinearLayout.LayoutParams layoutParams =
          (LinearLayout.LayoutParams) updateLayout.getLayoutParams();
      // The update popup gets a fixed width and WebView height from dimension resources.
      layoutParams.width = getResources().getDimensionPixelSize(ResourceUtils.getInstance()
          .getIdentifier("dimen", "lg_tt_ss_announce_update_width"));
      updateLayout.setLayoutParams(layoutParams);

      // 设置webview高度
      ViewGroup.LayoutParams params = webView.getLayoutParams();
      params.height = getResources().getDimensionPixelSize(ResourceUtils.getInstance()
          .getIdentifier("dimen", "lg_tt_ss_announce_update_webview_height"));
      webView.setLayoutParams(params);
    } else {
      // The layout's default button text stays when the entry gives none.
      if (!TextUtils.isEmpty(announce.agreeButtonText)) {
        agreeButton.setText(announce.agreeButtonText);
      }
      agreeButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          showNextAnnounce();
          trackWindow("window_click");
        }
      });

      agreementLayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Each tap flips the flag and swaps the icon; the confirm button moves on in either
          // state and the state only reaches tracking.
          agreed = !agreed;
          if (agreed) {
            agreeSwitch.setImageResource(
                ResourceUtils.getInstance().getIdentifier("drawable", "tt_ss_agree_user_agreement"));
          } else {
            agreeSwitch.setImageResource(
                ResourceUtils.getInstance().getIdentifier("drawable", "tt_ss_deny_user_agreement"));
          }
        }
      });
      // 显示授权协议
      agreementLayout.setVisibility(View.VISIBLE);
      // The layout's default agreement text stays when the entry gives none.
      if (!TextUtils.isEmpty(announce.agreementText)) {
        agreementText.setText(announce.agreementText);
      }
    }
  }

  /**
   * Finishes on the last entry, otherwise pushes a new fragment for the next one; with 3 entries,
   * index 0 pushes index 1 and index 2 finishes the activity.
   */
  public void showNextAnnounce() {
    if (index >= announces.size() - 1) {
      finishActivity();
    } else {
      pushFragment(newInstance(announces, index + 1));
    }
  }

  /**
   * Returns null if onActivityCreated has not selected an entry.
   */
  public Announce getAnnounce() {
    return announce;
  }

  /**
   * Unbinds the download, then blanks the page, clears history, removes the WebView from its
   * parent and destroys it; the bridge is detached afterwards so it holds neither the view nor
   * this fragment.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    cancelDownload();
    if (webView != null) {
      webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
      webView.clearHistory();
      ((ViewGroup) webView.getParent()).removeView(webView);
      webView.destroy();
      webView = null;

      // 销毁JSBridge对象
      if (jsBridge != null) {
        jsBridge.setFragment(null);
        jsBridge.setWebView(null);
        jsBridge = null;
      }
    }
  }

  /**
   * Only the two containers and the title are found here; the rest depend on the entry type and
   * are found in setupViews.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(ResourceUtils.getInstance().getIdentifier("layout", "lg_ss_fragment_announce_pop"),
        container, false);
    updateLayout = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "update_user_agree_ll"));
    activityLayout = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "activity_ll"));
    titleView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "announce_title"));
    return rootView;
  }

  /**
   * Returns early without an activity; missing arguments, a missing list, an empty list, a
   * negative index or an entry without a URL finish the activity instead.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    activity = getActivity();
    if (null == activity) {
      return;
    }
    Bundle bundle = getArguments();
    if (null == bundle) {
      finishActivity();
      return;
    }
    ArrayList<Announce> announceList = bundle.getParcelableArrayList("announces");
    if (null == announceList) {
      finishActivity();
      return;
    }

    announces = bundle.getParcelableArrayList("announces");
    index = bundle.getInt("index");
    // With an empty list or a negative index, announce stays null and the check below finishes the
    // activity.
    if (announces.size() > 0 && index >= 0) {
      announce = announces.get(index);
    }
    if (announce == null || TextUtils.isEmpty(announce.url)) {
      finishActivity();
      return;
    }
    setupViews();

    // Loading starts only after setupViews has installed the clients and bridge, so their
    // callbacks see this first load.
    webView.loadUrl(announce.url);
    // Each time an entry is shown it is inserted into the log database, then the show is tracked.
    LogDatabase.getInstance(getActivity()).insertAnnounce(announce);
    trackWindow("window_show");
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Back is tracked, then treated like a close: the next entry shows or the activity finishes, and
   * true marks it consumed.
   */
  @Override public boolean onBackPressed() {
    trackWindow("window_back");
    showNextAnnounce();
    return true;
  }

  /**
   * Acts only when the orientation value changes. Announce entries resize the activity container;
   * agreement entries resize the popup width, button margins, bottom padding and WebView height;
   * update entries are left unchanged.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (lastOrientation == newConfig.orientation) {
      return;
    }
    lastOrientation = newConfig.orientation;
    if (announce.type == Announce.Type.ANNOUNCE.value) {
      LinearLayout.LayoutParams layoutParams =
          (LinearLayout.LayoutParams) activityLayout.getLayoutParams();
      layoutParams.height = getResources().getDimensionPixelSize(ResourceUtils.getInstance()
          .getIdentifier("dimen", "lg_tt_ss_announce_height"));
      layoutParams.width = getResources().getDimensionPixelSize(ResourceUtils.getInstance()
          .getIdentifier("dimen", "lg_tt_ss_announce_agree_width"));
      activityLayout.setLayoutParams(layoutParams);
      return;
    }

    if (announce.type != Announce.Type.USER_AGGREMENT.value) {
      return;
    }
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) updateLayout
        .getLayoutParams();
    layoutParams.width = getResources().getDimensionPixelSize(ResourceUtils.getInstance()
        .getIdentifier("dimen", "lg_tt_ss_announce_agree_width"));
    updateLayout.setLayoutParams(layoutParams);

    RelativeLayout.LayoutParams agreeButtonParams =
        (RelativeLayout.LayoutParams) agreeButton.getLayoutParams();
    agreeButtonParams.leftMargin = getResources().getDimensionPixelSize(ResourceUtils.getInstance()
        .getIdentifier("dimen", "lg_tt_ss_announce_agree_margin_left"));
    // Both side margins read the same left-margin dimension, so the button stays centred.
    agreeButtonParams.rightMargin = getResources().getDimensionPixelSize(ResourceUtils.getInstance()
        .getIdentifier("dimen", "lg_tt_ss_announce_agree_margin_left"));
    agreeButton.setLayoutParams(agreeButtonParams);

    agreeBottomLayout.setPadding(agreeBottomLayout.getPaddingLeft(),
        agreeBottomLayout.getPaddingTop(),
        agreeBottomLayout.getPaddingRight(),
        getResources().getDimensionPixelSize(
            ResourceUtils.getInstance().getIdentifier("dimen", "lg_tt_ss_announce_agree_margin_bottom")));

    RelativeLayout.LayoutParams webViewParams =
        (RelativeLayout.LayoutParams) webView.getLayoutParams();
    webViewParams.height = getResources().getDimensionPixelSize(ResourceUtils.getInstance()
        .getIdentifier("dimen", "lg_tt_ss_announce_agree_webveiw_height"));
    webView.setLayoutParams(webViewParams);
  }
}

package login.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

import ads.sdk.GameSdk;

import app.login.data.AppData;
import app.login.data.AppUtil;

import app.login.data.WebSettingsConfigurator;

import applog.net.HeaderPair;
import applog.net.RequestManager;

import sdk.api.ApiUrls;
import login.util.EventReporter;

import sdk.game.core.base.util.ActivityHelper;
import sdk.util.AuthCallback;
import sdk.util.Logger;
import sdk.util.ResourceUtils;
import sdk.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters: onCreateView binds the views, onActivityCreated reads the arguments,
 * configures the WebView and loads the URL, onResume may start the order query, and onDestroy
 * tears the WebView down and releases what onCreate set up.
 */
public class PayFragment extends BaseMobileFragment implements AuthCallback.Listener {

    private WebView webView;
    /**
     * Shown in place of webView when a main-frame load fails; it holds reloadButton.
     */
    private LinearLayout loadFailLayout;
    private TextView titleView2;
    private Button reloadButton;
    private ProgressBar progressBar;

    private Activity activity;
    /**
     * True from a reload-button press until the next failure; while set, onPageStarted keeps the
     * failure layout visible.
     */
    boolean reloading = false;
    /**
     * Set when a load fails and cleared only by the reload button; onPageFinished leaves the
     * failure layout up while it is true, because the WebView still reports a finished page after
     * an error.
     */
    boolean loadError = false;

    int payWay = -1;// 1 alipay 2 wechat
    /**
     * Read from the extra_order argument in onActivityCreated and sent with the status query; null
     * if none was given.
     */
    String orderNo;

    /**
     * Polls the order status on a background thread started from onResume() and reports back to
     * presenter as message 2, which handleMessage turns into the activity result. An empty response
     * only logs and returns, so no result is sent and the activity stays open.
     */
    private Runnable queryOrderTask = new Runnable() {

        private void sendPaidResult() {
            if (presenter != null) {
                Message message = new Message();
                message.what = 2;
                PayResult result = new PayResult();
                result.success = true;
                message.obj = result;
                presenter.sendMessage(message);
            }
        }

        // handleMessage later joins code and error into error_msg as "code:error"; 104 is treated
        // as a cancel, any other code as failure 102.
        private void sendFailResult(int code, String error) {
            if (presenter != null) {
                Message message = new Message();
                message.what = 2;
                PayResult result = new PayResult();
                result.success = false;
                result.code = code;
                result.message = error;
                message.obj = result;
                presenter.sendMessage(message);
            }
        }

        @Override
        public void run() {
            final List<HeaderPair> pairs = new ArrayList<>();
            pairs.add(new HeaderPair("type", "CLIENT"));
            pairs.add(new HeaderPair("app_id", GameSdk.getInstance().getAppId()));
            pairs.add(new HeaderPair("user_id", AppData.getInstance().getOpenId()));
            pairs.add(new HeaderPair("token", AppData.getInstance().getToken()));
            pairs.add(new HeaderPair("order_no", orderNo));
            String response;
            try {
                // A blocking network call, which is why this runs only on the thread started from
                // onResume and not on the main thread.
                response = RequestManager.getInstance().post(ApiUrls.ORDER_STATUS_URL, pairs);
                if (TextUtils.isEmpty(response)) {
                    Log.e("LGPayFragment", "run: response is null ");
                    return;
                }
                JSONObject json = new JSONObject(response);
                String message = json.optString("message");
                String error = "";
                int code = 0;
                JSONObject data = json.optJSONObject("data");
                // "success" only means the query itself worked; the trade_status inside data then
                // decides whether the order is paid.
                if ("success".equals(message)) {
                    String tradeStatus = data.optString("trade_status");
                    if ("PAID".equals(tradeStatus)) {
                        sendPaidResult();
                        return;
                    } else {
                        // Any status other than PAID is sent as code 104, which handleMessage
                        // reports as a cancel with the status text as its message.
                        code = 104;
                        error = tradeStatus;
                    }
                } else {
                    // A failed query forwards the server's error_code and error_msg; without data,
                    // the fixed code 102 and a fixed message are used instead.
                    if (data != null) {
                        error = data.optString("error_msg");
                        code = data.optInt("error_code");
                    } else {
                        code = 102;
                        error = "创建订单接口请求失败,未获取到失败信息!";
                    }
                }
                sendFailResult(code, error);
            } catch (JSONException e) {
                e.printStackTrace();
                sendFailResult(102, "订单查询结果解析出错:" + e.getMessage());
            } catch (Exception e) {
                sendFailResult(102, "订单查询接口请求出错:" + e.getMessage());
            }

        }
    };

    /**
     * Forwards load progress to updateProgress, which hides the bar once it reaches 100.
     */
    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Logger.v("LGPayFragment", "onProgressChanged:" + newProgress);
            updateProgress(newProgress);
        }
    }

    /**
     * Sends navigation to WeChat, Alipay or WeChat H5 handling and switches between the page and
     * the failure layout as loads succeed or fail.
     */
    class PayWebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (Logger.isDebug()) {
                Logger.d("LGPayFragment", "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.v("LGPayFragment", "onLoadResource " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.d("LGPayFragment", "onPageFinished:" + url);
            super.onPageFinished(view, url);
            // A failed load still ends here; the flag stops this callback from hiding the failure
            // layout again.
            if (PayFragment.this.loadError) {
                return;
            }
            loadFailLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.d("LGPayFragment", "onPageStarted " + url);
            progressBar.setVisibility(View.VISIBLE);
            // A fresh navigation clears an old failure page, but during a reload the failure
            // layout stays until the page finishes or fails again.
            if (loadFailLayout.getVisibility() == View.VISIBLE && !reloading) {
                loadFailLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.e("LGPayFragment", "errorCode: " + errorCode + " description: " + description + "failingUrl: " + failingUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // from Android 6.0 on the request-based overload handles errors
                return;
            }
            // Below Android 6.0, every error reported here, including subresource errors, switches
            // to the failure layout.
            trackAutoLogin();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {// only main-frame errors show the failure page
                trackAutoLogin();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so that page does not open; no failure
            // layout is shown for it.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("LGPayFragment", "shouldOverrideUrlLoading: url --" + url);
            // shouldOverrideUrlLoading方法中传入的URL参数为网页中发起的重定向或者网页中触发的请求。如果需要继续原来的网络请求，需要返回false；若返回true，表明你已经处理了这次请求
            if (url.startsWith("weixin://")) {
                payWay = 2;
                if (AppUtil.isWeixinInstalled(getActivity())) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        PayFragment.this.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(getActivity(), "尚未安装微信,请使用其他方式支付");
                        return true;
                    } catch (Exception e) {
                    }
                    return true;
                } else {
                    ToastUtils.show(getActivity(), "尚未安装微信,请使用其他方式支付");
                    return true;
                }
            }
            // PayTask decides whether the URL is an Alipay H5 payment; if it takes it, its
            // callback later posts the result as message 1 to handleMessage.
            boolean interceptor = new PayTask(PayFragment.this.getActivity()).payInterceptorWithUrl(url, true, new H5PayCallback() {
                //alipay的h5pay
                @Override
                public void onPayResult(H5PayResultModel result) {
                    if (presenter != null) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = result;
                        presenter.sendMessage(message);
                    }
                }
            });
            if (interceptor) {
                payWay = 1;
            }

            // Any scheme other than http or https is swallowed here, so such links load nothing in
            // the page.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                return true;
            }

            if (url.contains("wx.tenpay.com")) {
                //微信的h5pay
                if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                    if (referPending) {
                        // JSONObject.quote turns the URL into a JavaScript string literal, and
                        // escaping "<" keeps it from closing the script tag early.
                        String js = "<script>window.location.href=" + JSONObject.quote(url).replace("<", "\\u003c") + ";</script>";
                        view.loadDataWithBaseURL(referUrl, js, "text/html", "utf-8", null);
                        referPending = false;
                    }
                    return false;
                } else {
                    // On other versions the URL is loaded again with an explicit Referer header,
                    // and returning true drops the original navigation.
                    HashMap<String, String> additionalHttpHeaders = new HashMap<>(1);
                    additionalHttpHeaders.put("Referer", referUrl);
                    view.loadUrl(url, additionalHttpHeaders);
                }
                return true;
            }
            // Plain http(s) pages that PayTask did not take are loaded by hand; intercepted ones
            // are left to PayTask and not loaded.
            if (!interceptor) {
                view.loadUrl(url);
            }
            return true;
        }
    }

    /**
     * Must run after onCreateView, since it uses webView: it applies the shared settings, allows
     * mixed content in compatibility mode from API 21, and installs both clients.
     */
    private void updateTheme() {
        WebSettingsConfigurator configurator = WebSettingsConfigurator.of(getActivity());
        configurator.setEnabled(true);
        configurator.apply(webView);
        WebSettings settings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= 21)
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setWebViewClient(new PayWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    /**
     * Hides the page, shows the failure layout and marks the load failed; it also ends any reload
     * in progress, so a later onPageStarted may hide the layout again.
     */
    private void trackAutoLogin() {
        webView.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.VISIBLE);
        reloading = false;
        loadError = true;
    }

    private void showLoading() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Progress runs from 0 to 100; at 100 the bar is hidden, and onPageStarted shows it again for
     * the next load.
     */
    private void updateProgress(int newProgress) {
        progressBar.setProgress(newProgress);
        if (newProgress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public static PayFragment newInstance(String url, String order, String referUrl, String title) {
        Bundle arg = new Bundle();
        if (!TextUtils.isEmpty(url)) {
            arg.putString("extra_url", url);
        }
        if (!TextUtils.isEmpty(referUrl)) {
            referUrl = "http://www." + referUrl;
            arg.putString("extra_refer", referUrl);
        }
        if (!TextUtils.isEmpty(order)) {
            arg.putString("extra_order", order);
        }
        if (!TextUtils.isEmpty(title)) {
            arg.putString("extra_title", title);
        }
        PayFragment fragment = new PayFragment();
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any Throwable from destroy is ignored, so teardown still reaches the ActivityHelper
        // release below.
        if (webView != null) {
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable throwable) {
                // ignore
            }
            webView = null;
        }
        try {
            // Pairs with the setup call in onCreate.
            ActivityHelper.release(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("LGPayFragment", "onPause: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("LGPayFragment", "onResume: the pay way --- " + payWay);
        // Returning from the WeChat app resumes the fragment, so the order status is polled then;
        // each resume while payWay is 2 starts another query thread.
        if (payWay == 2) {
            new Thread(queryOrderTask).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getInstance().getResourceId("layout", "lg_tt_ss_browser_fragment_layout"), container, false);
        webView = (WebView) root.findViewById(ResourceUtils.getInstance().getResourceId("id", "ss_webview"));
        titleView2 = (TextView) root.findViewById(ResourceUtils.getInstance().getResourceId("id", "title"));
        loadFailLayout = (LinearLayout) root.findViewById(ResourceUtils.getInstance().getResourceId("id", "ll_loading_fail"));
        reloadButton = (Button) root.findViewById(ResourceUtils.getInstance().getResourceId("id", "btn_reload"));
        progressBar = (ProgressBar) root.findViewById(ResourceUtils.getInstance().getResourceId("id", "progress_bar"));
        // Clearing loadError lets the next onPageFinished show the page again, and reloading keeps
        // the failure layout up until it does.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloading = true;
                loadError = false;
                webView.reload();
                showLoading();
            }
        });

        return root;
    }

    /**
     * Carries the query outcome from queryOrderTask to handleMessage in message 2; code and
     * message are set only on failure.
     */
    static class PayResult {
        boolean success;
        int code;
        String message;
    }

    /**
     * Lets the Android 4.4.3/4.4.4 Referer page load only once per fragment.
     */
    boolean referPending = true;
    /**
     * Set from the extra_refer argument, already prefixed by newInstance; null when none was
     * given.
     */
    String referUrl;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an activity nothing is loaded and the back button is not wired; the field is
        // kept for the click handler and onBackPressed.
        if ((activity = getActivity()) == null) {
            return;
        }
        Bundle arg = getArguments();
        String url = arg.getString("extra_url");
        orderNo = arg.getString("extra_order");
        referUrl = arg.getString("extra_refer");
        String title = arg.getString("extra_title");
        if (!TextUtils.isEmpty(title)) {
            titleView2.setText(title);
        }
        // Gives the same result as onBackPressed: a cancel with error_code 104 and result code 0.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.report("Light_GAME", "click_button", "click_cancel_pay");
                    Intent data = new Intent();
                    data.putExtra("result_code", "result_pay");
                    data.putExtra("error_code", 104);
                    data.putExtra("error_msg", "用户点击返回按钮取消支付");
                    activity.setResult(0, data);
                    activity.finish();
                }
            });
        }
        // Settings and clients are applied before loadUrl, so the first page already goes through
        // PayWebViewClient.
        updateTheme();

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Failures are only printed, so the fragment still opens and reports the cashier
            // window shown.
            ActivityHelper.setup(getActivity(), -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventReporter.report("Light_GAME", "window_show", "cashier_desk_window");
    }

    /**
     * Back always cancels the payment: result 0, which is Activity.RESULT_CANCELED, with
     * error_code 104, then the activity finishes.
     */
    @Override
    public boolean onBackPressed() {
        EventReporter.report("Light_GAME", "click_button", "click_cancel_pay");
        Intent data = new Intent();
        data.putExtra("result_code", "result_pay");
        data.putExtra("error_code", 104);
        data.putExtra("error_msg", "用户点击返回按钮取消支付");
        activity.setResult(0, data);
        activity.finish();
        return false;
    }

    @Override
    public void handleMessage(Message message) {

        Activity activity = getActivity();
        // Messages that arrive after the activity is gone or finishing are dropped without setting
        // a result.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (message.what) {
            case 1: {
                // For the Alipay H5 result, 6001 becomes a cancel (104), 9000 becomes success (0,
                // with result -1, which is Activity.RESULT_OK), and any other code becomes failure
                // 102 with the raw code as error_msg.
                H5PayResultModel payResult = (H5PayResultModel) message.obj;
                if (payResult == null) {
                    return;
                }
                String resultCode = payResult.getResultCode();
                Intent data;
                if ("6001".equals(resultCode)) {//用户中途取消
                    EventReporter.report("Light_GAME", "click_button", "click_cancel_pay", 6001);
                    data = new Intent();
                    data.putExtra("result_code", "result_pay");
                    data.putExtra("error_code", 104);
                    data.putExtra("error_msg", "6001:用户中途取消");
                    data.putExtra("pay_way", 1);
                    activity.setResult(0, data);
                } else if ("9000".equals(resultCode)) {//订单支付成功
                    EventReporter.report("Light_GAME", "pay_result", "client_pay_result", "success", 9000);

                    data = new Intent();
                    data.putExtra("result_code", "result_pay");
                    data.putExtra("error_code", 0);
                    data.putExtra("error_msg", "9000:支付成功");
                    data.putExtra("pay_way", 1);
                    activity.setResult(-1, data);
                } else {
                    // A non-numeric result code makes parseInt throw; only the report is skipped,
                    // and the failure result is still set.
                    try {
                        EventReporter.report("Light_GAME", "pay_result", "client_pay_result", "fail", Integer.parseInt(resultCode));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    data = new Intent();
                    data.putExtra("result_code", "result_pay");
                    data.putExtra("error_code", 102);
                    data.putExtra("error_msg", resultCode);
                    data.putExtra("pay_way", 1);
                    activity.setResult(0, data);
                }
                break;
            }
            case 2: {
                // Example: code 104 with message S gives error_code 104 and error_msg "104:S". A
                // server error_code 5 with text T gives error_msg "5:T" but error_code 102.
                PayResult result = (PayResult) message.obj;
                Intent data;
                if (!result.success) {
                    data = new Intent();
                    String msg = result.code + ":" + result.message;
                    data.putExtra("result_code", "result_pay");
                    if (result.code == 104) {
                        EventReporter.report("Light_GAME", "click_button", "click_cancel_pay", result.message);
                        data.putExtra("error_code", 104);
                    } else {
                        EventReporter.report("Light_GAME", "pay_result", "client_pay_result", "fail", result.code);
                        data.putExtra("error_code", 102);
                    }
                    data.putExtra("error_msg", msg);
                    data.putExtra("pay_way", 2);
                    activity.setResult(0, data);
                } else {
                    EventReporter.report("Light_GAME", "pay_result", "client_pay_result", "success", 0);

                    data = new Intent();
                    data.putExtra("result_code", "result_pay");
                    data.putExtra("error_code", 0);
                    data.putExtra("error_msg", "PAID:支付成功");
                    data.putExtra("pay_way", 2);
                    activity.setResult(-1, data);
                }
                break;
            }
            // Unknown message types return before finish, leaving the activity open.
            default:
                return;
        }
        // Both known message types end the activity after setting its result.
        activity.finish();
    }
}

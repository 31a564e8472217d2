/*
 * Hosts a WebView that loads the page and title passed in the "extra_url" and "extra_title"
 * arguments, with a progress bar, a failure panel with a reload button, and a back button that
 * pops the fragment back stack. onCreateView binds the views, and onActivityCreated then
 * configures the WebView and starts the load, so the clients only ever touch bound views. The
 * reload button and the WebView callbacks share two flags, reloadRequested and loadFailed, which
 * decide when the failure panel and the page are shown. onCreate sets the window color to white,
 * and onDestroy calls ActivityUtils.initWindow.
 */
package login.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

import app.login.data.WebSettingsConfigurator;
import sdk.util.ActivityUtils;
import sdk.util.Logger;
import sdk.util.ResourceUtils;
import sdk.util.ResponseUtils;

public class BrowserFragment extends BaseMobileFragment {

    private WebView webView;
    private TextView titleTv;
    private View backBtn;
    private LinearLayout loadFailLayout;
    private Button reloadBtn;
    private ProgressBar progressBar;

    private Activity activity;

    /**
     * Set by the reload button and cleared by showLoadFailed. While it is true, onPageStarted
     * leaves the failure panel up, so the panel stays visible until onPageFinished sees how the
     * retry ended.
     */
    boolean reloadRequested = false;
    /**
     * Set by showLoadFailed and cleared only by the reload button. onPageFinished checks it so
     * that a page which errored keeps the failure panel instead of revealing the WebView.
     */
    boolean loadFailed = false;

    class BrowserWebViewClient extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures switch to the failure panel, so a failing subresource such
            // as an image leaves the page visible.
            if (request.isForMainFrame()) {
                showLoadFailed();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.error("BrowserFragment", "errorCode: " + errorCode
                    + " description: " + description
                    + "failingUrl: " + failingUrl);
            // From API 23 on the request-based overload reports the error
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }

            // This overload has no request to ask about the frame, so on older devices any
            // reported error shows the failure panel.
            showLoadFailed();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the request, so the page never loads past it.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info("BrowserFragment", "shouldOverrideUrlLoading " + url);
            // Returning false lets the WebView navigate to every URL itself; the override only
            // adds logging.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug("BrowserFragment", "onPageStarted " + url);
            progressBar.setVisibility(View.VISIBLE);
            // A new navigation hides a leftover failure panel. A reload keeps it up until
            // onPageFinished checks whether loadFailed was set again.
            if (loadFailLayout.getVisibility() == View.VISIBLE && !reloadRequested) {
                loadFailLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug("BrowserFragment", "onPageFinished:" + url);
            super.onPageFinished(view, url);
            // When the load set loadFailed, nothing changes here: the panel stays and the WebView
            // stays hidden.
            if (!loadFailed) {
                loadFailLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // The guard avoids calling view.getUrl() and building the string on every history
            // update when debug logging is off.
            if (Logger.isDebug()) {
                Logger.debug("BrowserFragment", "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.info("BrowserFragment", "onLoadResource " + url);
        }
    }

    class BrowserChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            Logger.info("BrowserFragment", "onProgressChanged:" + newProgress);
            updateProgress(newProgress);
        }
    }

    private void showLoadFailed() {
        webView.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.VISIBLE);
        // Clearing reloadRequested lets the next navigation's onPageStarted hide the panel again.
        reloadRequested = false;
        loadFailed = true;
    }

    /**
     * This configures the WebView's download handling and both clients. It runs
     * before loadUrl so the first load already uses them.
     */
    private void setupWebView() {
        WebSettingsConfigurator downloader = WebSettingsConfigurator.create(getActivity());
        downloader.setDownloadEnabled(true);
        downloader.attachWebView(webView);

        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks insecure subresources on secure pages. Before Lollipop the platform's default
            // mixed-content behaviour is left in place.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());
    }

    private void showLoading() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void applyMeizuTopMargin(View view) {
        try {
            String manufacturer = Build.MANUFACTURER;
            // The test matches the name as an all-lowercase or all-uppercase substring, or as the
            // whole string ignoring case. A mixed-case name embedded in a longer string does not
            // match.
            if (manufacturer != null && (manufacturer.contains("meizu") || manufacturer.contains("MEIZU") || "meizu".equalsIgnoreCase(manufacturer))) {
                int statusBarHeight = ResponseUtils.getStatusBarHeight(getActivity());
                View topView = view.findViewById(ResourceUtils.getInstance().getResId("id", "ll_top"));
                // Only margin-capable layout params can carry the top margin; other parent layouts
                // are left as inflated. A missing top view throws here, and the empty catch leaves
                // the layout unchanged.
                if (topView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
                    params.topMargin = statusBarHeight;
                    topView.setLayoutParams(params);
                }
            }
        } catch (Exception e) {
        }
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // The bar is hidden once progress reaches 100, and onPageStarted shows it again for the
        // next load.
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Back-button handler. It hides the keyboard and calls popBackStack() only when the back stack
     * is not empty. Exceptions, such as a null activity, are printed and swallowed.
     */
    protected void goBack() {
        try {
            hideKeyboard(backBtn);
            int stackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            if (stackCount > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The try keeps a failure while resetting the window from escaping onDestroy.
            ActivityUtils.initWindow(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getInstance().getResId("layout", "lg_tt_ss_browser_fragment_layout"), container, false);

        webView = view.findViewById(ResourceUtils.getInstance().getResId("id", "ss_webview"));
        titleTv = view.findViewById(ResourceUtils.getInstance().getResId("id", "title"));
        backBtn = view.findViewById(ResourceUtils.getInstance().getResId("id", "lg_rl_back"));
        loadFailLayout = view.findViewById(ResourceUtils.getInstance().getResId("id", "ll_loading_fail"));
        reloadBtn = view.findViewById(ResourceUtils.getInstance().getResId("id", "btn_reload"));
        progressBar = view.findViewById(ResourceUtils.getInstance().getResId("id", "progress_bar"));

        // Both flags are reset before reloading so that onPageStarted keeps the panel and
        // onPageFinished can reveal the page if the retry succeeds. showLoading then makes the
        // WebView and progress bar visible at once.
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadRequested = true;
                loadFailed = false;
                webView.reload();
                showLoading();
            }
        });

        applyMeizuTopMargin(view);
        return view;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        // Returning early leaves the WebView unconfigured and unloaded, and the back button
        // without a listener.
        if (activity == null) {
            return;
        }

        Bundle arguments = getArguments();
        // getArguments is not null-checked, so the fragment must be created with a bundle. Either
        // value inside it may still be absent or empty.
        String url = arguments.getString("extra_url");
        String title = arguments.getString("extra_title");
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        setupWebView();

        // With an empty URL the WebView stays blank. An empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The white window color set here is paired with the initWindow call in onDestroy. A
            // failure is printed and creation continues.
            ActivityUtils.setWindowColor(getActivity(), Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

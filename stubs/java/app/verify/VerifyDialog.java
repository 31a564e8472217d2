package app.verify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Stand-in for the slider captcha SDK's dialog: the slider page in a WebView. The page calls
 * verify.onResult(code, message, data); code 0 passes the check. If the page does not load, the
 * feedback panel offers a retry or closing with an error.
 */
public class VerifyDialog extends Dialog {
    /** The error a listener gets when the user closes the dialog unverified. */
    static final int CLOSED = 1;

    private final Activity activity;
    private final int type;
    private final VerifyListener listener;
    private final WebView webView;
    private final View feedback;
    private boolean answered;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public VerifyDialog(Activity activity, int type, VerifyConfig.DialogConfig config, String url,
                        VerifyListener listener) {
        super(activity, config.themeResId);
        this.activity = activity;
        this.type = type;
        this.listener = listener;
        setContentView(LayoutIds.layout_verify_dialog);
        setTitle(FeedbackTextIds.feedback_text_title);
        feedback = findViewById(FeedbackIds.view_feedback);
        ((TextView) findViewById(FeedbackIds.text_feedback_content)).setText(FeedbackTextIds.feedback_text_content);
        ((TextView) findViewById(FeedbackIds.btn_feedback)).setText(FeedbackTextIds.feedback_text_btn);
        webView = new WebView(activity);
        ((ViewGroup) feedback.getParent()).addView(webView, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "verify");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    feedback.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(FeedbackIds.btn_feedback).setOnClickListener(v -> {
            feedback.setVisibility(View.GONE);
            webView.reload();
        });
        findViewById(FeedbackIds.btn_feedback_close).setOnClickListener(v -> cancel());
        setOnCancelListener(dialog -> answer(CLOSED, null, null));
        webView.loadUrl(url);
    }

    @JavascriptInterface
    public void onResult(int code, String message, String data) {
        activity.runOnUiThread(() -> {
            answer(code, message, data);
            close();
        });
    }

    /** Tells the listener once: onResult for a passed check, else onError. */
    private void answer(int code, String message, String data) {
        if (answered) {
            return;
        }
        answered = true;
        if (code == 0) {
            listener.onResult(code, message, data);
        } else {
            VerifyStats.reportVerifyCanceled(type);
            listener.onError(code);
        }
    }

    /** The verify was replaced: its listener is told by the caller, not here. */
    void cancelVerify() {
        answered = true;
        TuringVerifier.getInstance().stopVerify();
    }

    void close() {
        if (isShowing()) {
            dismiss();
        }
        TuringVerifier.getInstance().clearLastDialog(this);
    }
}

package ads.sdk;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import login.fragment.AnnounceFragment;

/**
 * Handles the bytedance:// calls of the announcement page.
 */
public class JsBridge {
    private final Activity activity;
    private WebView webView;
    private AnnounceFragment fragment;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setFragment(AnnounceFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * bytedance://close moves on to the next announcement.
     */
    public void handleUri(Uri uri) {
        // A close that arrives before setFragment, and any other host, is dropped.
        if ("close".equals(uri.getHost()) && fragment != null) {
            fragment.showNextAnnounce();
        }
    }
}

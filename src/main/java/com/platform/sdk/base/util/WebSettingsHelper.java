package com.platform.sdk.base.util;

import android.webkit.WebSettings;

/**
 * WebView 缩放设置
 */
public class WebSettingsHelper {

    /**
     * Zoom stays on; only the on-screen zoom buttons are shown or hidden.
     */
    public static void configure(WebSettings settings, boolean showZoomControls) {
        settings.setDisplayZoomControls(showZoomControls);
    }
}

package com.platform.sdk.base.util;

import android.os.Build;
import android.webkit.WebSettings;

/**
 * WebView 版本兼容设置
 */
public class WebSettingsCompat {

    /**
     * From API 21 mixed content is blocked by default; allowing it lets an https page load its
     * http images and scripts.
     */
    public static void configure(WebSettings settings, boolean allowMixedContent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(allowMixedContent ? WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }
}

/*
 * Static helpers used around login and download code. They map throwables to numeric error codes
 * and codes to string resource ids, start downloads with a browser fallback, build dialogs themed
 * by platform version, and run small checks on URLs, packages and debug flags. toErrorCode
 * produces the integer that getErrorStringId then looks up. The dialog factories use themed
 * constructors only on Honeycomb and later.
 */
package app.login.data;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import app.login.download.DownloadHelper;

import applog.net.HeaderPair;

import sdk.util.Logger;
import sdk.util.NetUtil;
import sdk.util.ResourceUtils;
import sdk.util.StringUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public class AppUtil {
    private static Context appContext;

    /**
     * Looks up the string resource by name through ResourceUtils on each call; for example, 14
     * yields the id of ss_error_network_timeout.
     */
    public static int getErrorStringId(int errorCode) {
        int resId;
        switch (errorCode) {
            case 13:
                resId = ResourceUtils.getInstance().getIdentifier("string", "ss_error_connect_timeout");
                break;
            case 14:
                resId = ResourceUtils.getInstance().getIdentifier("string", "ss_error_network_timeout");
                break;
            case 15:
                resId = ResourceUtils.getInstance().getIdentifier("string", "ss_error_network_error");
                break;
            case 16:
                resId = ResourceUtils.getInstance().getIdentifier("string", "ss_error_server_error");
                break;
            case 17:
                resId = ResourceUtils.getInstance().getIdentifier("string", "ss_error_api_error");
                break;
            case 19:
                resId = ResourceUtils.getInstance().getIdentifier("string", "ss_error_service_unavailable");
                break;
            case -12:
                resId = ResourceUtils.getInstance().getIdentifier("string", "game_sdk_network_error_tips");
                break;
            // Any code without a case gets the unknown-error string, including 18 and 21 from
            // toErrorCode.
            default:
                resId = ResourceUtils.getInstance().getIdentifier("string", "ss_error_unknown");
                break;
        }
        return resId;
    }


    /**
     * Rounds half up for positive values: 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, which is
     * cast to 28.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }


    public static int toErrorCode(Context context, Throwable e) {
        // 18 remains only for throwables outside the IOException family, and those are logged as
        // errors.
        int errorCode = 18;
        // The specific subclasses are tested before IOException because all three extend it;
        // checking IOException first would turn timeouts and SSL failures into 15.
        if (e instanceof SocketTimeoutException) {
            errorCode = 14;
        } else if (e instanceof SocketException) {
            Logger.debug("AppUtil", "api socket exception: " + e);
            errorCode = 15;
        } else if (e instanceof SSLPeerUnverifiedException) {
            errorCode = 21;
            Logger.debug("AppUtil", "api ssl exception: " + e);
        } else if (e instanceof IOException) {
            Logger.debug("AppUtil", "api io exception: " + e);
            errorCode = 15;
        } else {
            Logger.error("AppUtil", "api exception: " + e);
        }
        // network failures without a connection are reported as -12
        if (context != null && (errorCode == 15 || errorCode == 14)) {
            // A timeout or socket error while offline becomes -12, which getErrorStringId maps to
            // the network tip; with a null context the connectivity check is skipped and 14 or 15
            // is kept.
            if (!NetUtil.isConnected(context)) {
                errorCode = -12;
            }
        }

        return errorCode;
    }

    /**
     * The shorter overloads fill in defaults: no event label, no headers, and events sent.
     */
    public static long downloadUrl(String url, String appName, Context context, boolean isAd) {
        return downloadUrl(url, appName, context, isAd, null, null, true, true, false);
    }

    public static long downloadUrl(String url, String appName, Context context, boolean ad, String eventLabel, List<HeaderPair> headerList) {
        return downloadUrl(url, appName, context, ad, eventLabel, headerList, true, true, false);
    }

    public static long downloadUrl(String url, String appName, Context context, boolean ad, String eventLabel,
                                   List<HeaderPair> headerList, boolean sendEvents) {
        return downloadUrl(url, appName, context, ad, eventLabel, headerList, sendEvents, true, false);
    }

    /**
     * Returns the DownloadHelper id when it is non-negative, otherwise -1, even after a successful
     * browser hand-off, so callers cannot tell from the result that the fallback ran.
     */
    public static long downloadUrl(String url, String appName, Context context, boolean ad, String eventLabel,
                                   List<HeaderPair> headerList, boolean sendEvents, boolean asTask, boolean noTransfer) {
        if (StringUtils.isEmpty(url) || context == null) {
            return -1;
        }

        // DownloadHelper is tried only on Gingerbread and later; below that, or when it returns a
        // negative id, control falls through to the browser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            long id = DownloadHelper.enqueueDownload(
                    url, appName,
                    ad,
                    context, eventLabel,
                    headerList,
                    sendEvents);
            if (id >= 0) {
                return id;
            }
        }

        // 直接跳转浏览器
        try {
            // Exceptions from startActivity, such as no activity being able to handle the URI, are
            // swallowed, and -1 is still returned.
            Uri uri = Uri.parse(url);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            // ignore
        }
        return -1;
    }

    /**
     * Uses the Builder constructor that takes a theme, which exists from Honeycomb on;
     * createAlertDialogBuilder reaches it only after checking SDK_INT.
     */
    static class ThemedAlertDialogBuilder extends AlertDialog.Builder {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public ThemedAlertDialogBuilder(Context context, boolean isDark) {
            super(context, isDark ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
        }
    }

    /**
     * Uses the themed ProgressDialog constructor from Honeycomb on; createProgressDialog calls it
     * only after its SDK_INT check.
     */
    static class ThemedProgressDialogFactory {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public static ProgressDialog create(Context context, boolean isDark) {
            return new ProgressDialog(context, isDark ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
        }
    }

    /**
     * Below Honeycomb the isDark flag is ignored and the default theme applies.
     */
    public static AlertDialog.Builder createAlertDialogBuilder(Context context, boolean isDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new ThemedAlertDialogBuilder(context, isDark);
        } else {
            return new AlertDialog.Builder(context);
        }
    }

    public static ProgressDialog createProgressDialog(Context context, boolean isDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return ThemedProgressDialogFactory.create(context, isDark);
        } else {
            return new ProgressDialog(context);
        }
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit in the application flags; any exception, such as one from a
     * null context, yields false.
     */
    public static boolean isDebuggable(Context context) {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Detects the package by its hard-coded name. getPackageInfo throws NameNotFoundException when
     * the package is absent, and the catch logs that and returns false.
     */
    public static boolean isWeixinInstalled(Context context) {
        boolean result = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.tencent.mm", 0);

            if (packageInfo != null) {
                result = true;
            }
        } catch (Exception e) {
            Logger.warn("AppUtil", "check weixin install exceptin: " + e);
        }
        return result;
    }

    public static boolean isHttpUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * Keeps the context in a static field for the life of the process; BaseAdsSdk.init passes the
     * application context here.
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }
}

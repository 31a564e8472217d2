/*
 * Static log facade that writes through android.util.Log.println and keeps only messages at or
 * above one shared level. Every public method, under its several names, maps to one priority and
 * goes through print, so setLevel changes the threshold for all callers at once.
 */
package sdk.util;

import android.util.Log;

/**
 * Static log facade over android.util.Log. Messages below the level are dropped; the level is
 * WARN until BaseAdsSdk lowers it for a verbose build.
 */
public class Logger {

    /**
     * WARN by default, so VERBOSE, DEBUG and INFO messages are dropped until setLevel lowers it.
     */
    private static int level = Log.WARN;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static boolean isDebug() {
        // True for DEBUG and for VERBOSE, which has the lower value.
        return level <= Log.DEBUG;
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        // A non-null throwable adds its stack trace, after a newline, to the same log entry.
        print(Log.INFO, tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void logError(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void logException(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int priority, String tag, String msg) {
        // With the level at WARN, a DEBUG call is dropped and an ERROR call is written.
        if (priority >= level) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}

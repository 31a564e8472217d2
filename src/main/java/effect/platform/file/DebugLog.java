package effect.platform.file;

import app.log.AppLogger;

/**
 * The effect platform's log.
 */
public class DebugLog {
    public static void logError(String tag, String msg) {
        AppLogger.error(tag, msg);
    }
}

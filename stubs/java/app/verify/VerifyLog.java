package app.verify;

import android.util.Log;

/** Stand-in for the slider captcha SDK's log. */
class VerifyLog {
    static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}

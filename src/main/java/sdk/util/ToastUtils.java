/*
 * Shows toasts from any thread: every show path ends in the three-argument show, which reposts
 * itself to the main looper when called elsewhere and reads its last argument as either a duration
 * or a gravity. The remaining methods pass straight through to BaseMobileFragment or View.
 */
package sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import login.fragment.BaseMobileFragment;

/**
 * Short messages for the user. A toast asked for off the main thread is shown from the main
 * thread.
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        // The string is resolved on the calling thread, before any repost.
        show(context, context.getString(resId));
    }

    /**
     * The last argument is a duration (Toast.LENGTH_SHORT or LENGTH_LONG) or else a Gravity, for
     * example Gravity.CENTER.
     */
    public static void show(final Context context, final String msg, final int gravityOrDuration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A new Handler on the main looper runs the same call again there, where the looper
            // check then passes.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg, gravityOrDuration);
                }
            });
            return;
        }
        // Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1; Gravity.CENTER (17) matches neither, so
        // such a toast is short and centred at offset 0,0.
        boolean isDuration = gravityOrDuration == Toast.LENGTH_SHORT || gravityOrDuration == Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, msg, isDuration ? gravityOrDuration : Toast.LENGTH_SHORT);
        if (!isDuration) {
            toast.setGravity(gravityOrDuration, 0, 0);
        }
        toast.show();
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showErrorToast(Activity activity, int errorCode, String errorMessage) {
        BaseMobileFragment.showErrorToast(activity, errorCode, errorMessage);
    }

    public static String mapLoginType(String loginType) {
        return BaseMobileFragment.mapLoginType(loginType);
    }

    public static void setBackground(View view, int drawableResId) {
        view.setBackgroundResource(drawableResId);
    }
}

package sdk.util;

import android.content.Context;

public class ResponseUtils {

    /**
     * The system's status bar height in pixels, 0 if the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}

/*
 * Two string helpers that do not throw: a failed int parse gives 0, and null or empty text gives
 * "".
 */
package login.util;

import android.text.TextUtils;

public class TextUtil {

    public static int parseIntOrZero(String str) {
        try {
            // "12" gives 12, while "abc", "" or null fall into the catch and give 0.
            return Integer.parseInt(str);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String emptyIfNull(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }


}

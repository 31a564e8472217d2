package sdk.util;

import java.nio.charset.Charset;

public class SignUtils {

    /**
     * The signature of a text: the MD5 of its UTF-8 bytes as 32 lowercase hex characters, or null
     * for null or empty text.
     */
    public static String sign(String text) {
        if (text == null) {
            return null;
        }
        return Md5Utils.md5(text.getBytes(Charset.forName("UTF-8")));
    }
}

package ads.sdk;

import applog.net.HeaderPair;
import applog.net.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 拼接请求参数并经 RequestManager 发出请求
 */
public class NetUtils {

    /**
     * Appends "?" before the first parameter and "&" before the others; the value is URL-encoded.
     */
    public static void appendParam(StringBuilder url, String name, String value) {
        url.append(url.indexOf("?") < 0 ? '?' : '&').append(name).append('=');
        try {
            url.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            url.append(value);
        }
    }

    /**
     * method 0 is a GET with the optional header; any other method posts the form.
     */
    public static String request(int method, String url, HeaderPair header, List<HeaderPair> form) throws Exception {
        if (method == 0) {
            return RequestManager.getInstance().get(url, header);
        }
        return RequestManager.getInstance().post(url, form);
    }
}

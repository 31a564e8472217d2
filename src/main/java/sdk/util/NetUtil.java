/*
 * Answers network questions, builds query strings and posts bytes for the SDK. getNetworkType
 * reads the active connection from ConnectivityManager, and every other state query derives from
 * it. appendQuery and encode build URLs, and post sends through RequestManager's shared OkHttp
 * client. The common parameters come from the AuthEnvironment stored by register, so register must
 * run first for appendCommonParams to add more than the device id.
 */
package sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.login.AuthEnvironment;
import common.config.AppConfig;

import applog.net.HeaderPair;
import applog.net.RequestManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Network state, URL building and the common request parameters of the SDK.
 */
public class NetUtil {

    /**
     * Bodies of this type are GZIP-compressed by the client's GzipRequestInterceptor.
     */
    public static final MediaType GZIP_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Static and shared by all callers; until register runs it is null and appendCommonParams adds
     * only the device id.
     */
    private static AuthEnvironment environment;

    public enum NetworkType {
        NONE, MOBILE, WIFI
    }

    public enum ContentEncoding {
        NONE, GZIP
    }

    public static class NetInfo {
        private final NetworkType type;

        NetInfo(NetworkType type) {
            this.type = type;
        }

        public String getType() {
            return type.name().toLowerCase();
        }
    }

    /**
     * The source of the common parameters (BaseAdsSdk.addCommonParams).
     */
    public static void register(AuthEnvironment env) {
        environment = env;
    }

    public static void appendCommonParams(List<HeaderPair> params, boolean withIds, boolean withVersion) {
        if (environment != null) {
            environment.addCommonParams(params, withIds);
        }
        // device_id goes after the environment's own pairs, and only when ids are asked for and
        // AppConfig has a non-empty one.
        if (withIds && !StringUtils.isEmpty(AppConfig.getDeviceId())) {
            params.add(new HeaderPair("device_id", AppConfig.getDeviceId()));
        }
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Any connected type other than Wi-Fi, Ethernet included, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != NetworkType.NONE;
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == NetworkType.WIFI;
    }

    public static NetInfo getNetInfo(Context context) {
        return new NetInfo(getNetworkType(context));
    }

    /**
     * "wifi" or "mobile", null without a network.
     */
    public static String getAccess(Context context) {
        NetworkType type = getNetworkType(context);
        // Unlike NetInfo.getType, having no network gives null here rather than "none".
        return type == NetworkType.NONE ? null : type.name().toLowerCase();
    }

    /**
     * The hardware address of wlan0 as "aa:bb:…", null where the system does not give it.
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits, a negative byte as its unsigned value,
            // with a colon before all but the first, so six bytes give "aa:bb:cc:dd:ee:ff".
            for (byte b : address) {
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Appends each pair as an URL-encoded query parameter.
     */
    public static String appendQuery(String url, List<HeaderPair> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        for (HeaderPair pair : params) {
            // The separator depends on the text built so far: a URL ending in "?" or "&" gets
            // none, otherwise "?" if there is no query yet and "&" after it, so /p with a=1 and
            // b=2 becomes /p?a=1&b=2.
            char last = sb.charAt(sb.length() - 1);
            if (last != '?' && last != '&') {
                sb.append(sb.indexOf("?") < 0 ? '?' : '&');
            }
            // Names and values are both URL-encoded; a null value becomes empty, as in "a=".
            sb.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
        }
        return sb.toString();
    }

    public static String buildUrl(String url, List<HeaderPair> params) {
        return appendQuery(url, params);
    }

    /**
     * POSTs the bytes and returns the reply body, or null when the request fails.
     */
    public static String post(String url, byte[] data, ContentEncoding encoding, String contentType) {
        // With GZIP the JSON type is used and contentType is ignored; otherwise contentType is
        // parsed as given.
        MediaType type = encoding == ContentEncoding.GZIP ? GZIP_MEDIA_TYPE : MediaType.parse(contentType);
        Request request = new Request.Builder().url(url).post(RequestBody.create(type, data)).build();
        // try-with-resources closes the response and its body whether reading succeeds or fails.
        try (Response response = RequestManager.getInstance().getClient().newCall(request).execute()) {
            return response.body() == null ? null : response.body().string();
        } catch (IOException e) {
            Logger.e("NetUtil", "post " + url + " failed: " + e);
            return null;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}

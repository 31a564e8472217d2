/*
 * Implements java.net.CookieStore with an in-memory map from domain to cookies by name, mirrored
 * into a private preferences file so cookies survive restarts. The preferences hold two kinds of
 * entries. A domain key holds the comma-joined cookie names, and a "cookie_" + name + domain key
 * holds the cookie serialized through SerializableCookie and hex-encoded. The constructor rebuilds
 * the map from these entries, add and remove update memory and preferences together, and get
 * matches stored domains against the request host.
 */
package applog.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PersistentCookieStore implements CookieStore {

    private final SharedPreferences prefs;

    /**
     * The outer key is the cookie's own domain and the inner key its name, so a later cookie with
     * the same name and domain replaces the earlier one.
     */
    private final HashMap<String, ConcurrentHashMap<String, HttpCookie>> cookieMap;

    PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("LGCookiePrefsFile", Context.MODE_PRIVATE);
        cookieMap = new HashMap<String, ConcurrentHashMap<String, HttpCookie>>();
        // 加载保存的cookie
        Map<String, ?> prefsMap = prefs.getAll();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            // Each non-null value not starting with "cookie_" is split on commas, and every piece
            // is tried as a cookie name. Pieces with no matching encoded entry, or whose entry
            // fails to decode, are dropped.
            if (null == entry.getValue() || ((String) entry.getValue()).startsWith("cookie_"))
                continue;
            String[] cookieNames = TextUtils.split((String) entry.getValue(), ",");
            for (String name : cookieNames) {
                String encodedCookie = prefs.getString("cookie_" + name + entry.getKey(), null);
                if (encodedCookie != null) {
                    HttpCookie cookie = decodeCookie(encodedCookie);
                    if (null != cookie) {
                        if (!cookieMap.containsKey(entry.getKey())) {
                            cookieMap.put(entry.getKey(), new ConcurrentHashMap<String, HttpCookie>());
                        }
                        cookieMap.get(entry.getKey()).put(name, cookie);
                    }
                }
            }

        }

    }

    /**
     * The URI is ignored. The key is the name followed by the domain, so name "sid" and domain
     * ".example.com" give "sid.example.com", which add and remove prefix with "cookie_".
     */
    private String buildCookieKey(URI uri, HttpCookie cookie) {
        return cookie.getName() + cookie.getDomain();
    }

    /**
     * Returns null for a null cookie or when serialization throws.
     */
    protected String encodeCookie(SerializableCookie cookie) {
        if (cookie == null)
            return null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (IOException e) {
            Log.d("PersistentCookieStore", "IOException in encodeCookie", e);
            return null;
        }

        return bytesToHex(os.toByteArray());
    }

    protected String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte element : bytes) {
            // Masking maps the signed byte to 0..255. Values under 16 get a leading zero so every
            // byte takes exactly two characters: 10 becomes "0A" and -1 becomes "FF".
            int v = element & 0xff;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    protected HttpCookie decodeCookie(String cookieString) {
        byte[] bytes = hexToBytes(cookieString);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                bytes);
        HttpCookie cookie = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(
                    byteArrayInputStream);
            // getCookie returns the copy rebuilt in SerializableCookie.readObject. An I/O or class
            // error leaves the result null, which the constructor skips.
            cookie = ((SerializableCookie) objectInputStream.readObject())
                    .getCookie();
        } catch (IOException e) {
            Log.d("PersistentCookieStore", "IOException in decodeCookie", e);
        } catch (ClassNotFoundException e) {
            Log.d("PersistentCookieStore",
                    "ClassNotFoundException in decodeCookie", e);
        }

        return cookie;
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // Expired cookies are removed instead of stored, but only when their domain already has
        // entries. After either branch, the domain's name list and the encoded cookie entry are
        // both written below.
        if (!cookie.hasExpired()) {
            if (!cookieMap.containsKey(cookie.getDomain())) {
                cookieMap.put(cookie.getDomain(),
                        new ConcurrentHashMap<String, HttpCookie>());
            }
            cookieMap.get(cookie.getDomain()).put(cookie.getName(), cookie);
        } else if (cookieMap.containsKey(cookie.getDomain())) {
            // 如果cookie过期,则移除cookie
            cookieMap.get(cookie.getDomain()).remove(cookie.getName());
        } else {
            // 该域名下没有保存的cookie,无需移除或保存
            return;
        }

        SharedPreferences.Editor prefsWriter = prefs.edit();
        // 保存cookies到本地
        prefsWriter
                .putString(cookie.getDomain(),
                        TextUtils.join(",", cookieMap.get(cookie.getDomain()).keySet()));
        prefsWriter.putString(
                "cookie_" + buildCookieKey(uri, cookie),
                encodeCookie(new SerializableCookie(cookie)));

        prefsWriter.commit();

    }

    protected byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        // Reads two hex digits per byte, high nibble first, so "0AFF" gives {10, -1}. The text
        // needs an even length, since an odd one makes charAt(i + 1) run past the end.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character
                    .digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        for (String domain : cookieMap.keySet()) {
            // 域名匹配: 主机就是该域名,或是它的子域名
            String suffix = domain.startsWith(".") ? domain : "." + domain;
            if (uri.getHost().equals(suffix.substring(1)) || uri.getHost().endsWith(suffix)) {
                cookies.addAll(cookieMap.get(domain).values());
            }
        }
        return cookies;
    }

    @Override
    public List<HttpCookie> getCookies() {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        for (String domain : cookieMap.keySet()) {
            cookies.addAll(cookieMap.get(domain).values());
        }
        return cookies;
    }

    @Override
    public List<URI> getURIs() {
        List<URI> uris = new ArrayList<URI>();
        for (String domain : cookieMap.keySet()) {
            try {
                // Domains are bare host names, so these URIs carry no scheme. Strings that fail to
                // parse are printed and left out.
                uris.add(new URI(domain));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return uris;
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // Cookies are kept by name under their domain, and saved by name and domain, as add() stores them.
        String cookieKey = buildCookieKey(uri, cookie);
        // Returns false without touching preferences when the cookie is unknown. Otherwise the
        // name list is rewritten, and it becomes an empty string once the domain's last cookie is
        // gone.
        if (cookieMap.containsKey(cookie.getDomain())
                && cookieMap.get(cookie.getDomain()).containsKey(cookie.getName())) {
            cookieMap.get(cookie.getDomain()).remove(cookie.getName());
            SharedPreferences.Editor prefsWriter = prefs.edit();
            if (prefs.contains("cookie_" + cookieKey))
                prefsWriter.remove("cookie_" + cookieKey);

            prefsWriter.putString(cookie.getDomain(),
                    TextUtils.join(",", cookieMap.get(cookie.getDomain()).keySet()));
            prefsWriter.commit();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean removeAll() {
        SharedPreferences.Editor prefsWriter = prefs.edit();
        // Clears every key in this preferences file, not only cookie entries, before emptying the
        // map.
        prefsWriter.clear();
        prefsWriter.commit();
        cookieMap.clear();
        return true;
    }

}

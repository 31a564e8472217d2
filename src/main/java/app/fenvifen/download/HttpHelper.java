package app.fenvifen.download;

import f.g.b.d.a0;
import f.g.b.d.c0;
import f.g.b.d.q;
import f.g.b.d.x;

import g.c.a.c.a.c.k;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpHelper {
    /**
     * Both timeouts are 60000 ms, i.e. 60 seconds.
     */
    public static x createHttpClient() {
        x.b_2 builder = new x.b_2();
        builder.a(60000L, TimeUnit.MILLISECONDS);
        builder.b(60000L, TimeUnit.MILLISECONDS);
        builder.a(true);
        return builder.a();
    }

    public static void httpGet(String url, k callback) {
        x client = new x();
        a0.a_2 requestBuilder = new a0.a_2();
        requestBuilder.b(url);
        a0 request = requestBuilder.a();
        c0 response = client.a(request).S();
        // A missing response or body is reported to the callback with a null Throwable.
        if (response == null || response.b() == null) {
            callback.a((Throwable) null);
        } else {
            callback.a(response.b().z());
        }
    }

    /**
     * A null map is sent as an empty form. Non-null values must be Strings because of the cast
     * below, and null values become "".
     */
    public static void httpPost(String url, Map<String, Object> map, k callback) {
        if (map == null) {
            map = new HashMap<>();
        }
        x client = createHttpClient();
        q.a_2 formBuilder = new q.a_2();
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String key = (String) entry.getKey();
            String value = "";
            if (entry.getValue() != null) {
                value = (String) entry.getValue();
            }
            formBuilder.a(key, value);
        }
        q formBody = formBuilder.a();
        a0.a_2 requestBuilder = new a0.a_2();
        requestBuilder.b(url);
        requestBuilder.a(formBody);
        a0 request = requestBuilder.a();
        c0 response = client.a(request).S();
        if (response == null || response.b() == null) {
            callback.a((Throwable) null);
        } else {
            callback.a(response.b().z());
        }
    }
}

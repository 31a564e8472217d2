package applog.net;

import java.io.Serializable;
import java.net.HttpCookie;

public class SerializableCookie implements Serializable {

    private final transient HttpCookie cookie;

    private transient HttpCookie transientCookie;

    public SerializableCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (transientCookie != null) {
            bestCookie = transientCookie;
        }
        return bestCookie;
    }


}

/*
 * Makes HttpCookie storable with Java serialization by writing its fields by hand and building a
 * new cookie when read back. PersistentCookieStore uses it to encode and decode saved cookies.
 */
package applog.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

public class SerializableCookie implements Serializable {

    /**
     * Transient so default serialization skips it; on a deserialized instance it stays null, and
     * the rebuilt copy lives in transientCookie.
     */
    private final transient HttpCookie cookie;

    private transient HttpCookie transientCookie;

    public SerializableCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Returns the rebuilt cookie on a deserialized instance and the wrapped one otherwise.
     */
    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (transientCookie != null) {
            bestCookie = transientCookie;
        }
        return bestCookie;
    }

    /**
     * HttpCookie is not Serializable, so its fields are written one by one and read back into
     * transientCookie.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
        out.writeBoolean(cookie.isHttpOnly());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads must follow writeObject's order and types exactly. Java evaluates constructor
        // arguments left to right, so the first string read is the name and the second the value.
        transientCookie = new HttpCookie((String) in.readObject(), (String) in.readObject());
        transientCookie.setComment((String) in.readObject());
        transientCookie.setCommentURL((String) in.readObject());
        transientCookie.setDomain((String) in.readObject());
        transientCookie.setMaxAge(in.readLong());
        transientCookie.setPath((String) in.readObject());
        transientCookie.setPortlist((String) in.readObject());
        transientCookie.setVersion(in.readInt());
        transientCookie.setSecure(in.readBoolean());
        transientCookie.setDiscard(in.readBoolean());
        transientCookie.setHttpOnly(in.readBoolean());
    }
}

/*
 * Wraps any non-null object as a Key whose identity comes from that object: equality and hash code
 * delegate to it, and the digest is fed the bytes of its toString encoded with CHARSET.
 */
package app.key;

import app.Preconditions;
import app.load.Key;

import java.security.MessageDigest;

public final class ObjectKey implements Key {

    private final Object object;

    public ObjectKey(Object object) {
        Preconditions.checkNotNull(object);
        this.object = object;
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // The digest depends only on toString, while equals and hashCode depend on the wrapped
        // object's own equals and hashCode.
        byte[] bytes = object.toString().getBytes(CHARSET);
        messageDigest.update(bytes);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{" + "object=" + object + '}';
    }
}

/*
 * Supplies one shared Key whose digest contribution is empty: updateDigest leaves the
 * MessageDigest untouched, so this key adds no bytes to any hash.
 */
package app.key;

import app.load.Key;

import java.security.MessageDigest;

public final class EmptySignature implements Key {
    private static final EmptySignature INSTANCE = new EmptySignature();

    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    private EmptySignature() {
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}

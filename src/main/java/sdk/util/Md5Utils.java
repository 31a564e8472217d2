/*
 * Computes an MD5 digest and renders it as lowercase hex, 32 characters for the 16-byte digest.
 */
package sdk.util;

import java.security.MessageDigest;

public class Md5Utils {

    static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5(byte[] bytes) {
        try {
            // Null or empty input, or any failure in the digest, yields null instead of a hash.
            if (bytes == null || bytes.length == 0) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            if (digest == null) {
                return null;
            }
            digest.update(bytes);
            bytes = digest.digest();
            if (bytes == null || bytes.length < 1) {
                return null;
            }
            return toHex(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toHex(byte[] bytes, int offset, int count) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }
        // offset + count must fit within bytes, and a count of zero gives an empty string.
        if (offset < 0 || offset + count > bytes.length) {
            throw new IndexOutOfBoundsException();
        }
        char[] result = new char[count * 2];
        int index = 0;
        for (int i = 0, value; i < count; i++) {
            // Masking makes the byte unsigned. For example, -1 becomes 255, whose high and low
            // nibbles both map to f, giving ff.
            value = bytes[i + offset] & 0xFF;
            result[index++] = HEX_DIGITS[value >> 4];
            result[index++] = HEX_DIGITS[value & 0xF];
        }
        return new String(result, 0, result.length);
    }

}

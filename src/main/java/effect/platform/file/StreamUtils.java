/*
 * Stream helpers: closing without raising an IOException, and reading a whole stream into a byte
 * array, which also closes that stream.
 */
package effect.platform.file;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    /**
     * Closes closeable, if there is one, and ignores a failure.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static void close(InputStream in) {
        closeQuietly(in);
    }

    /**
     * Reads in to its end and closes it.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Each read adds up to 8192 bytes until -1 marks the end, so a 20000-byte stream takes
            // reads of 8192, 8192 and 3616.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }
}

package effect.platform.file;

import java.io.File;

public class PathUtils {
    /**
     * The path of name in dir.
     */
    public static String buildPath(String dir, String name) {
        return dir + File.separator + name;
    }
}

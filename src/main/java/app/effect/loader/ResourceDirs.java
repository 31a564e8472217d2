/*
 * Builds per-purpose folders under <filesDir>/ttgame/dy_share, creating them on demand.
 */
package app.effect.loader;

import android.content.Context;

import java.io.File;

public class ResourceDirs {

    public static String getMusicDir(Context context) {
        // Returns the path with a trailing separator, e.g. <filesDir>/ttgame/dy_share/music/; an
        // empty string means the folder neither existed nor could be created.
        String path = getBaseDir(context) + File.separator + "music" + File.separator;
        File dir = new File(path);
        if (dir.exists() || dir.mkdirs()) {
            return path;
        }
        return "";
    }

    public static String getEffectsDir(Context context) {
        // Same rule as getMusicDir, for the effects folder.
        String path = getBaseDir(context) + File.separator + "effects" + File.separator;
        File dir = new File(path);
        if (dir.exists() || dir.mkdirs()) {
            return path;
        }
        return "";
    }

    private static String getBaseDir(Context context) {
        return context.getFilesDir() +
                File.separator +
                "ttgame" +
                File.separator +
                "dy_share";
    }
}

package sdk.publish.record;

import android.os.Environment;

import java.io.File;

/**
 * Where a recording goes when it is shared: a new file in the album (DCIM/ttgame), so that Douyin
 * and the gallery can read it.
 */
public class RecordPaths {

    public static String create() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ttgame");
        dir.mkdirs();
        return new File(dir, "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }
}

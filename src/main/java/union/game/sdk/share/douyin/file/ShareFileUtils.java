package union.game.sdk.share.douyin.file;

import android.os.Environment;

import java.io.File;

/**
 * The file a recording is copied to before it is shared, in storage that Douyin can read.
 */
public class ShareFileUtils {

    public static String getSharePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ttgame" + File.separator + "share");
        dir.mkdirs();
        return new File(dir, "share_video.mp4").getAbsolutePath();
    }
}

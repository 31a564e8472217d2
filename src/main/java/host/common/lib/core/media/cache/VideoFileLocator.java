package host.common.lib.core.media.cache;

import android.content.Context;

import java.io.File;

/**
 * 交叉推广视频的本地缓存位置
 */
public class VideoFileLocator {

    /**
     * One file per recommendation in the cache directory; url is not part of the name, so a new
     * url for the same rec id replaces the old video.
     */
    public static File getVideoFile(Context context, String url, int recId) {
        File dir = new File(context.getCacheDir(), "cross_promotion");
        dir.mkdirs();
        return new File(dir, "video_" + recId + ".mp4");
    }
}

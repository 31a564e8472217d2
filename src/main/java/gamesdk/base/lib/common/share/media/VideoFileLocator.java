package gamesdk.base.lib.common.share.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * A video file's first frame, used as its thumbnail; the bitmap is null when the file has none.
 */
public class VideoFileLocator {
    public Bitmap bitmap;

    public static VideoFileLocator load(String path) {
        VideoFileLocator locator = new VideoFileLocator();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            locator.bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return locator;
    }
}

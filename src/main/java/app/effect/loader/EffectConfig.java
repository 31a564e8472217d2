package app.effect.loader;

import android.media.projection.MediaProjection;
import android.os.Environment;
import android.text.TextUtils;

import sdk.util.AuthHandler;

import java.io.File;

/**
 * The screen recorder's settings: the folder its recordings go to, the MediaProjection that
 * records and the handler that drives it.
 */
public class EffectConfig {
    private MediaProjection mediaProjection;
    private AuthHandler handler;

    /**
     * The recordings' folder: &lt;external storage&gt;/ttgame/record.
     */
    public static File getRecordDir() {
        return new File(Environment.getExternalStorageDirectory(), "ttgame" + File.separator + "record");
    }

    /**
     * True when the path is a recording, a file in the recordings' folder.
     */
    public static boolean isRecording(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File parent = new File(path).getAbsoluteFile().getParentFile();
        return getRecordDir().getAbsoluteFile().equals(parent);
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public AuthHandler getHandler() {
        return handler;
    }
}

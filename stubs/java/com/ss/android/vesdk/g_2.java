package com.ss.android.vesdk;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.ss.android.ttve.model.MVInfoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the video editor SDK's editor (pure Java, no decoding): an MV is its template
 * folder and its clips; playback runs on a clock over the clips' total length (read with
 * MediaMetadataRetriever) and reports the first frame and the completion; export joins the clips'
 * bytes into the output file.
 */
public class g_2 {
    public enum l {IDLE, PREPARED, STARTED, SEEKING, PAUSED, COMPLETED, STOPPED}

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MVInfoBean info = new MVInfoBean();
    private String[] clips;
    private e_2 listener;
    private l state = l.IDLE;
    private int duration;
    private int position;
    private long startedAt;
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            state = l.COMPLETED;
            notifyInfo(4098);
        }
    };

    /**
     * The SurfaceView is ignored, so nothing is drawn, while the SDK's editor renders the MV's
     * frames into it.
     */
    public g_2(String workDir, SurfaceView surfaceView) {
        new File(workDir).mkdirs();
    }

    /** initMV: 0, or -100 when the template folder is missing, -101 when a clip is missing. */
    public int a(String templateRoot, String[] paths, String[] types) {
        if (templateRoot == null || !new File(templateRoot).isDirectory()) {
            return -100;
        }
        if (paths == null || paths.length == 0 || types == null || types.length != paths.length) {
            return -101;
        }
        int total = 0;
        for (String path : paths) {
            if (path == null || !new File(path).isFile()) {
                return -101;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                total += parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
                if (info.width == 0) {
                    info.width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
                    info.height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
                    info.fps = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE), 30);
                }
            } catch (RuntimeException e) {
                // not a readable video: it adds no length
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        clips = paths;
        duration = total;
        return 0;
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : (int) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public void a(e_2 listener) {
        this.listener = listener;
    }

    private void notifyInfo(int type) {
        if (listener != null) {
            listener.a(type, 0, 0, null);
        }
    }

    /** prepare */
    public int j() {
        if (clips == null) {
            return -105;
        }
        handler.removeCallbacks(completion);
        position = 0;
        state = l.PREPARED;
        return 0;
    }

    /** play: the first play after prepare shows the first frame; completion follows after the rest. */
    public int i() {
        if (clips == null || state == l.IDLE || state == l.STOPPED) {
            return -105;
        }
        if (state == l.STARTED) {
            return 0;
        }
        if (state == l.PREPARED) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyInfo(4116);
                }
            });
        } else if (state == l.COMPLETED) {
            position = 0;
        }
        state = l.STARTED;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(completion, duration - position);
        return 0;
    }

    /** pause */
    public int h() {
        if (state == l.STARTED) {
            position = c();
            handler.removeCallbacks(completion);
        }
        if (state != l.IDLE && state != l.STOPPED) {
            state = l.PAUSED;
        }
        return 0;
    }

    /** stop */
    public int l() {
        handler.removeCallbacks(completion);
        state = l.STOPPED;
        return 0;
    }

    /** destroy */
    public void a() {
        l();
        clips = null;
        listener = null;
        state = l.IDLE;
    }

    /** duration in ms */
    public int b() {
        return duration;
    }

    /** position in ms */
    public int c() {
        if (state == l.STARTED) {
            return (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
        }
        return position;
    }

    public MVInfoBean d() {
        return info;
    }

    public l e() {
        return state;
    }

    /** compile: writes the clips one after the other into out; 0, or -1 without clips. */
    public int a(String out, String watermark, VEVideoEncodeSettings settings, VEListener.b_2 callback) {
        if (clips == null) {
            callback.a(-1, 0, 0, "no MV prepared");
            return -1;
        }
        String[] sources = clips;
        try (OutputStream output = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            for (int k = 0; k < sources.length; k++) {
                try (InputStream input = new FileInputStream(sources[k])) {
                    for (int n; (n = input.read(buffer)) > 0; ) {
                        output.write(buffer, 0, n);
                    }
                }
                callback.a((k + 1) / (float) sources.length);
            }
        } catch (Exception e) {
            new File(out).delete();
            callback.a(-2, 0, 0, String.valueOf(e.getMessage()));
            return -2;
        }
        callback.a();
        return 0;
    }
}

/*
 * Draws a cover image over a VideoPlayer's video area and hides it while playback runs.
 * VideoPlayer calls onPlaying(true) once the media is prepared and started.
 */
package com.ss.union.sdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The layer over a VideoPlayer: it shows the video's cover or thumbnail until playback starts.
 */
public class PlayerController extends FrameLayout {
    private final ImageView coverView;

    public PlayerController(Context context) {
        super(context);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setThumbnail(Bitmap bitmap) {
        coverView.setImageBitmap(bitmap);
    }

    public ImageView getCoverView() {
        return coverView;
    }

    /**
     * Package-private, so it is driven from VideoPlayer. GONE rather than INVISIBLE also frees the
     * cover's layout space.
     */
    void onPlaying(boolean playing) {
        coverView.setVisibility(playing ? GONE : VISIBLE);
    }
}

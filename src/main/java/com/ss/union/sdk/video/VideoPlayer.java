/*
 * Plays a single path with MediaPlayer, drawing onto a TextureView, with an optional
 * PlayerController layered on top. start creates the player and prepares it asynchronously. The
 * surface may arrive before or after preparation, so both onPrepared and onSurfaceTextureAvailable
 * attach it. Each start registers this view with VideoSdkManager, which routes pause and resume
 * here. Detaching from the window releases the player, so a later start builds a new one.
 */
package com.ss.union.sdk.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Plays one video file with MediaPlayer on a TextureView, under its PlayerController. A file that
 * cannot be played leaves the controller's cover showing.
 */
public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    private PlayerController controller;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean prepared;
    private String path;
    private int type;
    private int videoId;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The controller is added after the TextureView, so it draws above the video. A previous
     * controller is removed first, so there is only one layer.
     */
    public void setController(PlayerController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only the path is kept; playback begins with start.
     */
    public void setUp(String path, Map<String, String> headers) {
        this.path = path;
    }

    /**
     * 1 a recording, 2 a quality video, 3 an MV.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setVideoID(int videoId) {
        this.videoId = videoId;
    }

    public void start() {
        // Registers before the early return, so even a repeated call or an empty path makes this
        // the current player.
        VideoSdkManager.getInstance().setCurrent(this);
        // A second start while a player exists does nothing, even when paused; resume is what
        // restarts playback.
        if (mediaPlayer != null || TextUtils.isEmpty(path)) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // The surface may not exist yet; onSurfaceTextureAvailable attaches it when it
                    // does.
                    if (surface != null) {
                        player.setSurface(surface);
                    }
                    // Set before start, so resume can tell a prepared player from one still
                    // preparing.
                    prepared = true;
                    player.start();
                    if (controller != null) {
                        controller.onPlaying(true);
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failing setDataSource drops the half-built player, so mediaPlayer is null again, a
            // later start can retry, and the cover stays visible.
            release();
        }
    }

    void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    void resume() {
        // prepared keeps resume from starting a player that onPrepared has not reached yet.
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // Reset so that a new player waits for its own preparation before resume acts.
            prepared = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}

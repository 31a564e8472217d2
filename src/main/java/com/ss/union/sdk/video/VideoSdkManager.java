package com.ss.union.sdk.video;

import java.lang.ref.WeakReference;

/**
 * Holds the player that started last, so that a screen can pause and resume it with its own
 * lifecycle.
 */
public class VideoSdkManager {
    private static final VideoSdkManager instance = new VideoSdkManager();
    private WeakReference<VideoPlayer> current = new WeakReference<>(null);

    public static VideoSdkManager getInstance() {
        return instance;
    }

    void setCurrent(VideoPlayer player) {
        current = new WeakReference<>(player);
    }

    public void pause() {
        VideoPlayer player = current.get();
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        VideoPlayer player = current.get();
        if (player != null) {
            player.resume();
        }
    }
}

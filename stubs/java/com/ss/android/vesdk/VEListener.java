package com.ss.android.vesdk;

/**
 * Stand-in for the video editor SDK's listeners: g_2 hears the first frame, b_2 hears an export
 * (progress, done, error).
 */
public interface VEListener {
    interface g_2 {
        void a();
    }

    interface b_2 {
        void a(int error, int ext, float value, String msg);

        void a();

        void a(float progress);
    }
}

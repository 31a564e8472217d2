package com.ss.android.vesdk;

/**
 * Stand-in for the video editor SDK's info listener: type 4116 when the first frame is shown, 4098
 * when playback has completed.
 */
public interface e_2 {
    void a(int type, int ext, float value, String msg);
}

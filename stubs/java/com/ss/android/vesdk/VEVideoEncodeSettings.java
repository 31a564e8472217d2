package com.ss.android.vesdk;

/**
 * Stand-in for the video editor SDK's export settings and their builder c_2 (usage, hardware
 * encoding, output size). The stand-in's export joins the clips as they are, so it reads none.
 */
public class VEVideoEncodeSettings {

    public static class c_2 {
        public c_2(int usage) {
        }

        public c_2 a(boolean hardware) {
            return this;
        }

        public c_2 a(int width, int height) {
            return this;
        }

        public VEVideoEncodeSettings a() {
            return new VEVideoEncodeSettings();
        }
    }
}

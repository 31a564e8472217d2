package com.ss.android.vesdk;

/**
 * Stand-in for the video editor SDK's export settings and their builder c_2 (usage, hardware
 * encoding, output size).
 */
public class VEVideoEncodeSettings {
    public int usage;
    public boolean hardware;
    public int width;
    public int height;

    public static class c_2 {
        private final VEVideoEncodeSettings settings = new VEVideoEncodeSettings();

        public c_2(int usage) {
            settings.usage = usage;
        }

        public c_2 a(boolean hardware) {
            settings.hardware = hardware;
            return this;
        }

        public c_2 a(int width, int height) {
            settings.width = width;
            settings.height = height;
            return this;
        }

        public VEVideoEncodeSettings a() {
            return settings;
        }
    }
}

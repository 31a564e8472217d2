package com.ss.union.sdk.video;

import java.util.Locale;

/**
 * Formats a time in milliseconds as "mm:ss", for example 75000 as "01:15".
 */
public class TimeFormatter {

    public static String format(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

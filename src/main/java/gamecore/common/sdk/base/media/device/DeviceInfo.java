package gamecore.common.sdk.base.media.device;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import common.config.AppConfig;

/**
 * What the SDK reads of the device: the CPU's top frequency, the total memory, a video's length,
 * and the device id.
 */
public class DeviceInfo {

    /** The first CPU's top frequency in kHz, or 0 when the system does not tell it. */
    public static int getCpuFrequency() {
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            return Integer.parseInt(reader.readLine().trim());
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** The device's total memory in bytes. */
    public static long getTotalRam(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    /** The length of the video at path; 0 when it cannot be read. */
    public static MediaInfo getMediaInfo(String path) {
        MediaInfo info = new MediaInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            info.durationMs = duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            info.durationMs = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
        return info;
    }

    public static String getDeviceId() {
        return AppConfig.getDeviceId();
    }

    public static class MediaInfo {
        public long durationMs;
    }
}

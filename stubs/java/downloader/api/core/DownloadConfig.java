package downloader.api.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import downloader.api.model.DownloadAlertDialogInfo;
import downloader.api.model.DownloadEventConfig;
import downloader.api.model.DownloadEventModel;
import downloader.api.model.DownloadException;
import downloader.api.model.DownloadInfo;
import downloader.api.model.DownloadModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's download library: its one process-wide set of host callbacks. The
 * stand-in calls the event logger, the monitor and the downloader builder's HTTP service; it takes
 * the others and leaves them unused.
 */
public class DownloadConfig {
    static final DownloadConfig INSTANCE = new DownloadConfig();

    EventLogger eventLogger;
    DownloadMonitor monitor;
    DownloaderBuilder downloaderBuilder;

    /** Null until the host app registers its event logger. */
    public static EventLogger getEventLogger() {
        return INSTANCE.eventLogger;
    }

    public DownloadConfig setPermissionHandler(PermissionHandler handler) {
        return this;
    }

    public DownloadConfig setEventLogger(EventLogger logger) {
        eventLogger = logger;
        return this;
    }

    public DownloadConfig setUiHandler(UiHandler handler) {
        return this;
    }

    public DownloadConfig setNetworkHandler(NetworkHandler handler) {
        return this;
    }

    public DownloadConfig setItemClickListener(ItemClickListener listener) {
        return this;
    }

    public DownloadConfig setMonitor(DownloadMonitor monitor) {
        this.monitor = monitor;
        return this;
    }

    public DownloadConfig setSettings(SettingsProvider settings) {
        return this;
    }

    public DownloadConfig setAppStatusChecker(AppStatusChecker checker) {
        return this;
    }

    public DownloadConfig setMobileNetworkPolicy(MobileNetworkPolicy policy) {
        return this;
    }

    public DownloadConfig setFileProviderAuthority(String authority) {
        return this;
    }

    public DownloadConfig setCleanSpaceHandler(CleanSpaceHandler handler) {
        return this;
    }

    public DownloadConfig setDownloaderBuilder(DownloaderBuilder builder) {
        downloaderBuilder = builder;
        return this;
    }

    public DownloadConfig setDownloadSwitch(DownloadSwitch downloadSwitch) {
        return this;
    }

    public interface PermissionHandler {
        boolean hasPermission(Context context, String permission);

        void requestPermission(Activity activity, String[] permissions, PermissionCallback callback);

        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied(String permission);
    }

    public interface EventLogger {
        void onEvent(DownloadEventModel event);

        void onV3Event(DownloadEventModel event);
    }

    public interface UiHandler {
        void showToastWithDuration(int type, Context context, DownloadModel model, String message, Drawable icon, int duration);

        Dialog showAlertDialog(DownloadAlertDialogInfo info);
    }

    public interface NetworkHandler {
        void execute(String method, String url, Map<String, Object> params, NetworkCallback callback);
    }

    public interface NetworkCallback {
        void onResponse(String body);

        void onError(Throwable error);
    }

    public interface ItemClickListener {
        void onItemClick(Context context, DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller);

        void onOpenApp(Context context, DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller, String packageName);
    }

    public interface SettingsProvider {
        JSONObject get();
    }

    public interface AppStatusChecker {
        boolean isAppInBackground();
    }

    public interface MobileNetworkPolicy {
        boolean allowMobileDownload(boolean isMobile);
    }

    public interface CleanSpaceHandler {
        void clearStorageSpace();
    }

    public interface DownloadSwitch {
        boolean isEnabled();
    }

    /** Told of each failed download. */
    public static class DownloadMonitor {
        public void monitor(DownloadInfo info, DownloadException error, int status) {
        }
    }
}

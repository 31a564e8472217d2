package downloader.api.core;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.webkit.URLUtil;

import downloader.api.model.DownloadEventConfig;
import downloader.api.model.DownloadEventModel;
import downloader.api.model.DownloadModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's app-download library: binds download models to status listeners,
 * downloads a model's file over the host app's HTTP service into the app's download directory, and
 * reports the library's events to the host app's event logger.
 */
public class Downloader {
    private static Downloader instance;

    final Context context;
    final Map<String, DownloadModel> models = new ConcurrentHashMap<>();
    final Map<String, DownloadStatusListener> listeners = new ConcurrentHashMap<>();
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private volatile WeakReference<Activity> activity = new WeakReference<>(null);

    private Downloader(Context context) {
        this.context = context;
    }

    public static synchronized Downloader getInstance(Context context) {
        if (instance == null) {
            instance = new Downloader(context.getApplicationContext());
        }
        return instance;
    }

    public DownloadConfig getConfig() {
        return DownloadConfig.INSTANCE;
    }

    /** The activity the install window shows over, null when none is active. */
    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void bind(Context context, int id, DownloadStatusListener listener, DownloadModel model) {
        models.put(model.getDownloadUrl(), model);
        listeners.put(model.getDownloadUrl(), listener);
        if (!tasks.containsKey(model.getDownloadUrl())) {
            listener.onIdle();
        }
    }

    public void unbind(String url, int id) {
        listeners.remove(url);
    }

    /**
     * A click on the download button of a bound model: starts its download, or continues a paused
     * or failed one; a running or finished download is left as it is.
     */
    public void action(String url, long id, int actionType, DownloadEventConfig eventConfig, DownloadController controller) {
        DownloadModel model = models.get(url);
        if (model == null) {
            return;
        }
        DownloadTask task = tasks.get(url);
        if (eventConfig.isEnableClickEvent()) {
            event(model, eventConfig, eventConfig.getClickButtonTag(), "click", null);
            event(model, eventConfig, eventConfig.getClickButtonTag(),
                    task == null ? eventConfig.getClickStartLabel() : eventConfig.getClickContinueLabel(), null);
        }
        if (task == null || !task.isAlive() && !task.isFinished()) {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(dir, URLUtil.guessFileName(url, null, null));
            task = new DownloadTask(this, model, eventConfig, controller, file);
            tasks.put(url, task);
            task.start();
        }
    }

    public void pause(String url, int flags) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            task.pause();
        }
    }

    DownloaderBuilder.HttpService httpService() {
        DownloaderBuilder builder = DownloadConfig.INSTANCE.downloaderBuilder;
        return builder == null ? null : builder.httpService;
    }

    boolean hasActivity() {
        return activity.get() != null;
    }

    void event(DownloadModel model, DownloadEventConfig eventConfig, String tag, String label, JSONObject params) {
        DownloadConfig.EventLogger logger = DownloadConfig.INSTANCE.eventLogger;
        if (logger == null || label == null) {
            return;
        }
        DownloadEventModel event = new DownloadEventModel(model.getId(), tag, label, params, model.getExtraValue());
        logger.onEvent(event);
        if (eventConfig.isEnableV3Event()) {
            logger.onV3Event(event);
        }
    }
}

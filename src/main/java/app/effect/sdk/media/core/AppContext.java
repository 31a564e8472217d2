package app.effect.sdk.media.core;

import android.content.Context;

import app.effect.loader.ResourceDirs;
import app.loader.HttpLoader;
import app.loader.Loader;
import media.effects.sdk.platform.core.base.cache.CacheSync;
import media.effects.sdk.platform.core.base.cache.FileCache;
import media.effects.sdk.platform.core.base.cache.Serializer;
import media.effects.sdk.platform.core.base.task.TaskQueue;
import network.host.HostInfo;

import java.io.File;
import java.util.List;

/**
 * What the effect platform's dispatchers and tasks share: the effect folder (the one the MV
 * templates are read from), the folder of the cached panel lists, the file cache, the JSON reader,
 * the downloader, the callbacks by key, the task queue and the hosts of the effect server.
 */
public class AppContext {
    private final Context context;
    private final List<HostInfo> hosts;
    private final File effectDir;
    private final String cacheDir;
    private final FileCache fileCache;
    private final Serializer serializer = new Serializer();
    private final CacheSync cacheSync = new CacheSync();
    private final Loader downloader;
    private final CallbackRegistry callbacks = new CallbackRegistry();
    private final TaskQueue taskQueue = new TaskQueue();

    public AppContext(Context context, List<HostInfo> hosts) {
        this.context = context.getApplicationContext();
        this.hosts = hosts;
        this.effectDir = new File(ResourceDirs.getEffectsDir(this.context));
        this.cacheDir = new File(this.context.getCacheDir(), "effect_panels").getPath();
        this.fileCache = new FileCache(effectDir);
        this.downloader = new HttpLoader(this.context);
    }

    /**
     * Creates the effect and cache folders when they are missing.
     */
    public void initialize() {
        effectDir.mkdirs();
        new File(cacheDir).mkdirs();
    }

    public File getEffectDir() {
        return effectDir;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public FileCache getFileCache() {
        return fileCache;
    }

    public Serializer getSerializer() {
        return serializer;
    }

    public CacheSync getCacheSync() {
        return cacheSync;
    }

    public Loader getDownloader() {
        return downloader;
    }

    public CallbackRegistry getCallbacks() {
        return callbacks;
    }

    public TaskQueue getTaskQueue() {
        return taskQueue;
    }

    public List<HostInfo> getHosts() {
        return hosts;
    }

    public Context getContext() {
        return context;
    }
}

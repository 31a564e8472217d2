/*
 * Downloads one effect's files through the host's downloader and turns the downloader's callbacks
 * into messages on the handler given to the constructor: 53 for progress, 15 for success or
 * failure, 42 for cancel. The constructor initializes the host and builds the URL list; execute
 * builds the request, attaches the listener and only then starts the download.
 */
package app.effect.download.task;

import android.os.Handler;

import app.effect.sdk.media.core.AppContext;
import media.effects.sdk.platform.core.base.cache.CacheSync;
import app.data.error.ErrorInfo;
import media.effects.sdk.platform.core.base.task.LooperTask;
import effect.platform.file.CacheStore;
import app.context.ContextHelper;
import media.effects.sdk.platform.core.effect.call.ResultWrapper;
import media.effects.sdk.platform.core.effect.call.TaskListener;
import media.effects.sdk.platform.core.effect.download.result.EffectRequest;
import app.model.Effect;
import app.model.TitleSource;
import media.effects.sdk.platform.core.effect.request.DownloadRequest;

import java.util.List;

public class EffectDownloadTask extends LooperTask {
    private Effect task;
    private AppContext appContext;
    private ContextHelper appComponent;
    private TitleSource callback;
    private CacheSync cacheSync;
    private List<String> fileUrls;


    public EffectDownloadTask(Effect task, ContextHelper appComponent, String name, Handler taskHandler,
                              TitleSource callback) {
        super(taskHandler, name, "NETWORK");

        this.task = task;
        this.appComponent = appComponent;
        this.appContext = appComponent.getHost();
        // Called for every task built, before the host's cache sync is read below.
        this.appComponent.getHost().initialize();

        // The URLs sent with the download request are derived from the effect's file URL.
        fileUrls = CacheStore.toList(task.getFileUrl());

        this.callback = callback;
        cacheSync = appContext.getCacheSync();
    }

    private void notifyCallback(boolean success, ErrorInfo errorInfo) {
        // The success flag and error are not passed on; the callback only learns that something
        // changed, and only when both the cache sync and the callback exist.
        if (cacheSync == null || callback == null) return;

        callback.notifyChanged();
    }

    @Override
    public void execute() {
        DownloadRequest request = new DownloadRequest(task, fileUrls, appContext.getEffectDir().getPath());
        ResultWrapper<EffectRequest> resultWrapper =
                appComponent.getHost().getDownloader().load(request);
        // One object is reused for every progress message and changed in place, so a receiver
        // holding an earlier one sees the latest progress and total; both start at 0.
        final EffectRequest effectRequest = new EffectRequest(task, null);
        effectRequest.setProgress(0);
        effectRequest.setTotalSize(0L);
        resultWrapper.setListener(new TaskListener<EffectRequest>() {
            @Override
            public void onCanceled(ResultWrapper<EffectRequest> wrapper) {
                sendMessage(42, new EffectRequest(task, null));
            }

            // No message is sent when the download starts.
            @Override
            public void onStart(ResultWrapper<EffectRequest> wrapper) {
            }

            @Override
            public void onProgress(ResultWrapper<EffectRequest> wrapper, int loaded, long total) {
                effectRequest.setProgress(loaded);
                effectRequest.setTotalSize(total);
                sendMessage(53, effectRequest);
            }

            @Override
            public void onFailed(ResultWrapper<EffectRequest> wrapper, ErrorInfo error) {
                notifyCallback(false, error);
                // Failure also uses code 15 and differs from success only by the non-null error.
                sendMessage(15, new EffectRequest(task, error));
            }

            @Override
            public void onSuccess(ResultWrapper<EffectRequest> wrapper, EffectRequest result) {
                notifyCallback(true, null);
                // Reports the effect from the downloader's result rather than the one this task
                // was built with.
                sendMessage(15, new EffectRequest(result.getEffect(), null));
            }
        });
        // Attaching the listener before start puts it in place for every callback that start may
        // trigger.
        resultWrapper.start();
    }
}

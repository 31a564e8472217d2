package downloader.api.core;

import downloader.api.model.DownloadEventConfig;
import downloader.api.model.DownloadException;
import downloader.api.model.DownloadInfo;
import downloader.api.model.DownloadModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's download library: one running download, copying the file's bytes to
 * its place and telling the bound listener and the event logger how it went.
 */
public class DownloadTask extends Thread {
    private final Downloader downloader;
    private final DownloadModel model;
    private final DownloadEventConfig eventConfig;
    private final DownloadController controller;
    private final DownloadInfo info;
    private volatile boolean paused;

    DownloadTask(Downloader downloader, DownloadModel model, DownloadEventConfig eventConfig,
            DownloadController controller, File file) {
        super("DownloadTask");
        this.downloader = downloader;
        this.model = model;
        this.eventConfig = eventConfig;
        this.controller = controller;
        this.info = new DownloadInfo(file.getAbsolutePath());
    }

    void pause() {
        paused = true;
    }

    boolean isFinished() {
        return info.status == DownloadInfo.STATUS_FINISHED;
    }

    private DownloadStatusListener listener() {
        return downloader.listeners.get(model.getDownloadUrl());
    }

    @Override
    public void run() {
        DownloadStatusListener listener = listener();
        if (listener != null) {
            listener.onDownloadStart(this, controller);
        }
        try {
            DownloaderBuilder.HttpService service = downloader.httpService();
            if (service == null) {
                throw new IOException("no http service");
            }
            DownloaderBuilder.HttpResponse response = service.download(model.getDownloadUrl());
            info.totalBytes = response.length;
            File file = new File(info.savePath);
            file.getParentFile().mkdirs();
            try (InputStream in = response.body; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (paused) {
                        info.status = DownloadInfo.STATUS_PAUSED;
                        downloader.event(model, eventConfig, eventConfig.getClickButtonTag(), eventConfig.getClickPauseLabel(), null);
                        if ((listener = listener()) != null) {
                            listener.onDownloadPaused(info, info.getPercent());
                        }
                        return;
                    }
                    out.write(buffer, 0, n);
                    info.curBytes += n;
                    if ((listener = listener()) != null) {
                        listener.onDownloadActive(info, info.getPercent());
                    }
                }
            }
            info.status = DownloadInfo.STATUS_FINISHED;
            if ((listener = listener()) != null) {
                listener.onDownloadFinished(info);
            }
            if (eventConfig.isEnableCompletedEvent()) {
                downloader.event(model, eventConfig, eventConfig.getClickButtonTag(), "download_finish", null);
            }
            if (downloader.hasActivity()) {
                downloader.event(model, eventConfig, eventConfig.getClickButtonTag(), "install_window_show", null);
            }
        } catch (IOException e) {
            info.status = DownloadInfo.STATUS_FAILED;
            if ((listener = listener()) != null) {
                listener.onDownloadFailed(info);
            }
            DownloadConfig.DownloadMonitor monitor = DownloadConfig.INSTANCE.monitor;
            if (monitor != null) {
                monitor.monitor(info, new DownloadException(e.getMessage(), e), info.status);
            }
            if (eventConfig.isEnableCompletedEvent()) {
                downloader.event(model, eventConfig, eventConfig.getClickButtonTag(), eventConfig.getDownloadFailedLabel(), failParams());
            }
        }
    }

    private JSONObject failParams() {
        try {
            return new JSONObject().put("extra", new JSONObject().put("fail_status", info.status));
        } catch (JSONException e) {
            return null;
        }
    }
}

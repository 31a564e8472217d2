package com.bytedance.sdk.openadsdk;

import downloader.api.model.DownloadEventModel;

/** Stand-in for the Pangle ad SDK's receiver of the app-download events of its download library. */
public interface TTDownloadEventLogger {
    boolean shouldFilterOpenSdkLog();

    void onEvent(DownloadEventModel event);

    void onV3Event(DownloadEventModel event);
}

/*
 * Fetches a URL with an okhttp client and hands the body stream and its content length to the
 * downloader library. A status outside 2xx, or a missing body, closes the response and throws an
 * IOException carrying the status code. On success the response stays open, so the reader must
 * close the returned stream to release it.
 */
package app.fenvifen.download;

import downloader.api.core.DownloaderBuilder;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载库的文件下载通道，经 okhttp 拉取
 */
public class DownloadHttpService implements DownloaderBuilder.HttpService {

    /**
     * A status other than 2xx fails the download.
     */
    @Override
    public DownloaderBuilder.HttpResponse download(String url) throws IOException {
        Response response = HttpHelper.createHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful() || response.body() == null) {
            response.close();
            throw new IOException("download failed, code " + response.code());
        }
        return new DownloaderBuilder.HttpResponse(response.body().byteStream(), response.body().contentLength());
    }
}

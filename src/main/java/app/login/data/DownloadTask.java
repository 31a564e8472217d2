/*
 * Background thread that fetches a URL's response headers to learn its MIME type and
 * Content-Disposition before enqueuing a prepared DownloadManager request. When the query returns
 * 200 with a Content-Type, it may swap a generic type for one guessed from the URL's extension and
 * recomputes the destination file name. Any failure there or at enqueue opens the URL in a browser
 * instead. Without a usable Content-Type, the request is enqueued with the settings
 * DownloadHandler already gave it.
 */
package app.login.data;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import applog.net.HeaderPair;
import applog.net.RequestManager;
import sdk.util.Logger;
import fenvifen.union.sdk.download.DownloadResult;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Thread to query Http Header. 单独起一个线程去请求,防止阻塞主线程 主要是查询contentDisposition
 * 
 */
class DownloadTask extends Thread {
	private DownloadManager.Request request;
	private String url;
	private String cookie;
	private String userAgent;
	private Context context;
	private String saveDir;

	public DownloadTask(Context context, DownloadManager.Request request,
			String url, String cookie, String userAgent, String saveDir) {
		// The application context is kept so the running thread does not hold on to an Activity.
		this.context = context.getApplicationContext();
		this.request = request;
		this.url = url;
		this.cookie = cookie;
		this.userAgent = userAgent;
		this.saveDir = saveDir;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void run() {

		List<HeaderPair> headers = new ArrayList<HeaderPair>();
		if (cookie != null && cookie.length() > 0) {
			headers.add(new HeaderPair("Cookie", this.cookie));
		}
		String mimeType = null;
		String contentDisposition = null;
		try {
			DownloadResult result = RequestManager.getInstance().execute(this.url, headers, userAgent);
			// A non-200 status or an exception leaves mimeType null, so the request keeps its
			// original settings.
			if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
				mimeType = result.getHeader("Content-Type");
				// 抓取Header Content-Disposition
				contentDisposition = result.getHeader("Content-Disposition");
			}
		} catch (Throwable e) {
			Logger.w("FetchUrlMimeType", "Throwable" + e.getMessage());
		}
		if (mimeType != null) {
			try {
				// Generic types are replaced from the extension: a URL ending ".png" served as
				// application/octet-stream becomes image/png, while an unknown extension keeps the
				// generic type.
				if (mimeType.equalsIgnoreCase("text/plain")
						|| mimeType.equalsIgnoreCase("application/octet-stream")) {
					String extension = MimeTypeMap
							.getFileExtensionFromUrl(this.url);
					MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
					String newMimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
					if (newMimeType != null) {
						request.setMimeType(newMimeType);
						mimeType = newMimeType;
					}
				}
				// contentDisposition is null when the server sent only Content-Type; guessFileName
				// then falls back to the URL.
				String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
				request.setDestinationUri(DownloadHandler.getDownloadFileUri(saveDir, fileName));
			} catch (Throwable e) {
				e.printStackTrace();
				// 使用浏览器下载
				DownloadHandler.openInBrowser(context, url);
				return;
			}
		}
		try {
			DownloadManager manager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);
		} catch (Throwable e) {
			e.printStackTrace();
			// 使用浏览器下载
			DownloadHandler.openInBrowser(context, url);
		}
	}
}

/*
 * Starts a file download for a URL, usually one met in a WebView, through the system
 * DownloadManager into a directory under external storage, and opens the URL in a browser when
 * that route fails. downloadUrl chooses between DownloadManager and the browser by API level.
 * startDownload builds the request with cookie, user agent and referer headers. When the MIME type
 * is known it enqueues the request on a new thread; otherwise it hands the request to
 * DownloadTask, which queries the server's headers first. getDownloadFileUri and getDownloadDir
 * decide where files land and are shared with DownloadTask.
 */
package app.login.data;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import sdk.util.Logger;
import sdk.util.ResourceUtils;
import sdk.util.ToastUtils;

import java.io.File;

/**
 * 处理webview下载请求
 * 
 */
public class DownloadHandler {
	/**
	 * 下载文件的 uri
	 */
	public static Uri getDownloadFileUri(String downloadDir, String localFilename) {
		// A failure to create the directory is only logged; the Uri is returned either way.
		try {
			File dir = new File(getDownloadDir(downloadDir));
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					Logger.e("DownloadHandler", "cannot create download pic dir");
				}
			}
		} catch (Throwable e) {
			Logger.e("DownloadHandler", "cannot create download pic dir");
		}
		return Uri.fromFile(new File(getDownloadDir(downloadDir), localFilename));
	}

	public static String getDownloadDir(String saveDir) {
		String storagePath = Environment.getExternalStorageDirectory().getPath();
		// saveDir is joined by plain concatenation, so it needs its own leading separator:
		// "/Pictures" gives "<storage>/Pictures", while "Pictures" would be glued onto the storage
		// directory's name.
		return storagePath + saveDir;
	}

	/**
	 * Package-private so DownloadTask can fall back to it; FLAG_ACTIVITY_NEW_TASK allows starting
	 * an Activity from a non-Activity context such as the application context DownloadTask holds.
	 * Any exception, e.g. no app for the URL, is printed and swallowed.
	 */
	static void openInBrowser(Context context, String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void downloadUrl(final Context context, String url, String saveDir, String userAgent,
			String contentDisposition, String mimeType, String referer) {
		// DownloadManager exists from GINGERBREAD on; older devices go straight to the browser.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			startDownload(context, url, userAgent, contentDisposition, mimeType, referer, saveDir);
		} else {
			// 浏览器下载
			openInBrowser(context, url);
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void startDownload(Context context, final String url,
			String userAgent, String contentDisposition, String mimeType,
			String referer, String saveDir) {
		final Context tempContext = context;
		// this is the ultimate fallback filename if we don't have sufficient
		// metadata for a guess
		String filename = URLUtil.guessFileName(url, contentDisposition,
				mimeType);
		// can't launch download manager, sdcard not mounted
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ToastUtils.show(context, ResourceUtils.getInstance().getIdentifier("string", "webview_sdcard_not_available"));
			return;
		}

		Uri uri = Uri.parse(url);
		DownloadManager.Request request;
		try {
			// The Request constructor throws IllegalArgumentException for URIs that are not http
			// or https.
			request = new DownloadManager.Request(uri);
		} catch (IllegalArgumentException e) {
			Toast.makeText(context, ResourceUtils.getInstance().getIdentifier("string", "webview_download_fail"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		request.setMimeType(mimeType);
		try {
			// Any failure choosing the destination stops the download with the storage-unavailable
			// toast.
			request.setDestinationUri(DownloadHandler.getDownloadFileUri(
					saveDir, filename));
		} catch (Throwable e) {
			Toast.makeText(context, ResourceUtils.getInstance().getIdentifier("string", "webview_sdcard_not_available"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			request.allowScanningByMediaScanner();
		}

		// The URL's host is shown as the download notification's description.
		request.setDescription(uri.getHost());

		String cookie = android.webkit.CookieManager.getInstance()
				.getCookie(url);
		request.addRequestHeader("cookie", cookie);
		request.addRequestHeader("User-Agent", userAgent);
		request.addRequestHeader("Referer", referer);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}

		// The request handed on already has headers and a destination from the guessed name;
		// DownloadTask replaces the destination only if the server reports a Content-Type.
		if (mimeType == null) {
			// We must have long pressed on a link or image, we can't
			// reliably know the
			// MIME, so we need to call a thread to query the web
			// server

			if (TextUtils.isEmpty(url)) {
				// An empty URL returns without the start toast.
				return;
			}
			DownloadTask dt = new DownloadTask(context, request, url, cookie,
					userAgent, saveDir);
			dt.start();
		} else {
			// Start to download
			final DownloadManager manager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			// enqueue runs off the caller's thread; on failure it falls back to the browser using
			// the context captured before the thread started.
			new Thread("Browser download") {
				public void run() {
					try {
						manager.enqueue(request);
					} catch (Throwable e) {
						e.printStackTrace();
						// 使用浏览器下载
						openInBrowser(tempContext, url);
					}
				}
			}.start();
		}
		// The toast is shown as soon as the work is handed off, before the enqueue or header query
		// finishes, so it appears even when they later fall back to the browser.
		Toast.makeText(context, ResourceUtils.getInstance().getIdentifier("string", "webview_start_download"),
				Toast.LENGTH_SHORT).show();
	}
}

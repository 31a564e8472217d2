/*
 * Applies a preset group of WebView settings, plus image long-press saving and optional download
 * handling, to a WebView. Callers obtain an instance through create, with or of, and may toggle
 * hardware acceleration or downloads. They then call configure, apply or attachWebView, which all
 * do the same thing. The context is held weakly, and configure does nothing once it is gone or
 * when the WebView is null.
 */
package app.login.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.view.ViewCompat;

import com.platform.sdk.base.util.WebSettingsHelper;
import com.platform.sdk.base.util.WebSettingsCompat;
import sdk.util.Logger;

import java.lang.ref.WeakReference;

/**
 * 配置WebView
 */
public class WebSettingsConfigurator {

	/**
	 * Held weakly so a retained configurator does not pin an Activity; it is also the context
	 * handed to downloads.
	 */
	private WeakReference<Context> contextRef;

	/**
	 * Every option below defaults to true, and hardwareAccelerated is the only one with a setter.
	 */
	private boolean javaScriptEnabled = true;

	private boolean supportZoom = true;

	private boolean useWideViewPort = true;

	private boolean longClickEnabled = true;

	private boolean domStorageEnabled = true;

	private boolean allowFileAccess = true;

	private boolean loadImages = true;

	private boolean hardwareAccelerated = true;

	/**
	 * Off by default: only callers that enable it hand downloads to DownloadHandler.
	 */
	private boolean downloadEnabled;

	private WebSettingsConfigurator(Context context){
		this.contextRef = new WeakReference<Context>(context);
	}
	
	public static WebSettingsConfigurator create(Context context){
		return new WebSettingsConfigurator(context);
	}

	public static WebSettingsConfigurator with(Context context){
		return create(context);
	}

	public static WebSettingsConfigurator of(Context context){
		return create(context);
	}

	/**
	 * Enabling installs ImageLongClickListener; disabling removes any long-click listener,
	 * including one set elsewhere.
	 */
	private void setLongClickEnabled(WebView webView, boolean enable) {
		if (!enable) {
			webView.setOnLongClickListener(null);
			webView.setLongClickable(false);
		} else {
			webView.setLongClickable(true);
			webView.setOnLongClickListener(new ImageLongClickListener(this, webView));
		}
	}
	
	public WebSettingsConfigurator setHardwareAccelerated(boolean hardwareAccelerated){
		this.hardwareAccelerated = hardwareAccelerated;
		return this;
	}
	
	public WebSettingsConfigurator setDownloadEnabled(boolean downloadEnabled){
		this.downloadEnabled = downloadEnabled;
		return this;
	}

	/**
	 * Changes only downloadEnabled, the same as setDownloadEnabled.
	 */
	public WebSettingsConfigurator setEnabled(boolean downloadEnabled){
		return setDownloadEnabled(downloadEnabled);
	}

	public void apply(WebView webView){
		configure(webView);
	}

	public void attachWebView(WebView webView){
		configure(webView);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void configure(WebView webView){
		// Checked before any setting is applied, so a collected context leaves the WebView
		// untouched.
		if (webView == null || contextRef.get() == null){
			return;
		}
		WebSettings settings = webView.getSettings();
		//设置WebView是否支持JavaScript
		try{
			settings.setJavaScriptEnabled(javaScriptEnabled);
		}catch(Exception e){
			Logger.e("SSWebSettings", "setJavaScriptEnabled failed");
		}
		
		if (supportZoom) {  
	        settings.setSupportZoom(true);
	        settings.setBuiltInZoomControls(true);  
	        WebSettingsHelper.configure(settings, false);
	    } else {  
	        settings.setSupportZoom(false); 
	    }  
		
		//自适应屏幕
		settings.setLoadWithOverviewMode(true);
		// 支持viewport
		settings.setUseWideViewPort(useWideViewPort);
		//允许DOM Storage
		settings.setDomStorageEnabled(domStorageEnabled);
        settings.setAllowFileAccess(allowFileAccess);
        settings.setBlockNetworkImage(!loadImages);
        
        // Only turning acceleration off changes anything; with true the layer type is left as it
        // was.
        if(!hardwareAccelerated){
        	// 关闭硬件加速时使用软件绘制层
        	ViewCompat.setLayerType(webView, View.LAYER_TYPE_SOFTWARE, null);
        }
		WebSettingsCompat.configure(webView.getSettings(), true);
		// 长按图片下载
		setLongClickEnabled(webView, longClickEnabled); 
		// With downloads off no DownloadListener is set, so one installed earlier stays in place.
		if (downloadEnabled) {
			// The context is read once here; the listener keeps a strong reference to it for as
			// long as the WebView keeps the listener.
			final Context context = contextRef.get();
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
					DownloadHandler.downloadUrl(context, url, GalleryConfig.path, userAgent, contentDisposition, mimeType, null);
				}
			});
		}
		
	}
	
	
}

/*
 * Long-click handler for a WebView: when the press lands on an image whose source passes
 * AppUtil.isHttpUrl, it shows a dialog titled with the image URL and a single save item handled by
 * SaveImageListener. Returning false in every other case leaves the long press to the WebView's
 * default handling.
 */
package app.login.data;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.webkit.WebView;

import sdk.util.ResourceUtils;
import app.login.data.AppData;
import app.login.data.AppUtil;

class ImageLongClickListener implements OnLongClickListener{
    
    final WebView webView;
    
    ImageLongClickListener(WebSettingsConfigurator configurator, WebView webView){
                this.webView = webView;
    }

	@Override
	public boolean onLongClick(View v) {
		if (!(v instanceof WebView)) {
			return false;
		}

		WebView.HitTestResult result = ((WebView) v).getHitTestResult();

		// Only plain images and images inside links (SRC_IMAGE_ANCHOR_TYPE) are handled.
		if (result.getType() != WebView.HitTestResult.IMAGE_TYPE
				&& result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			return false;
		}
		
		String imgUrl = result.getExtra();
		final Context context = webView.getContext();
		
		if(!AppUtil.isHttpUrl(imgUrl)){
			return false;
		}

		AlertDialog.Builder builder = AppData.getInstance().createDialogBuilder(context);
		builder.setTitle(imgUrl);
		
		builder.setItems(new String[] {context.getString(ResourceUtils.getInstance().getIdentifier("string", "webview_save_image"))},
		          new SaveImageListener(this, context, imgUrl));
		builder.show();
		return true;
	}
    
}

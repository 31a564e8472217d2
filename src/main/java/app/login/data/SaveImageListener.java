/*
 * Dialog click handler that downloads the long-pressed image into GalleryConfig.path with the
 * WebView's user agent; which is ignored since the dialog has one item.
 */
package app.login.data;

import android.content.Context;
import android.content.DialogInterface;

import app.login.data.GalleryConfig;

class SaveImageListener implements DialogInterface.OnClickListener{
           
    final ImageLongClickListener listener;
    final Context context;
    final String imageUrl;
    SaveImageListener(ImageLongClickListener listener, Context context, String imageUrl){
        this.listener = listener;
        this.context = context;
        this.imageUrl = imageUrl;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null mimeType sends DownloadHandler down the header-query path through DownloadTask.
        DownloadHandler.downloadUrl(context, imageUrl, GalleryConfig.path, listener.webView.getSettings().getUserAgentString(), null, null, null);
    }
};

package downloader.api.model;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Stand-in for the ad SDK's download library: a dialog it asks the host app to show. */
public class DownloadAlertDialogInfo {
    public Context context;
    public String title;
    public String message;
    public String positiveBtnText;
    public String negativeBtnText;
    public boolean isCancelOnTouchOutside;
    public Drawable icon;
    public OnDialogStatusChangedListener listener;
    public View dialogView;

    public interface OnDialogStatusChangedListener {
        void onPositiveBtnClick(DialogInterface dialog);

        void onNegativeBtnClick(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }
}

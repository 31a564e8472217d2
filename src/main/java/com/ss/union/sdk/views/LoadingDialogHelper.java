package com.ss.union.sdk.views;

import android.app.ProgressDialog;
import android.content.Context;

import app.login.data.AppUtil;

import sdk.util.ResourceUtils;

public class LoadingDialogHelper {

    /**
     * Shows the loading dialog (layout lg_base_dialog_loading); the caller dismisses it.
     */
    public static ProgressDialog show(Context context) {
        ProgressDialog dialog = AppUtil.createProgressDialog(context, false);
        dialog.setCancelable(false);
        dialog.show();
        // The custom layout is set after show(), which builds the dialog's own content first.
        dialog.setContentView(ResourceUtils.getInstance().getLayoutId("lg_base_dialog_loading"));
        return dialog;
    }
}

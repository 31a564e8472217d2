package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for the Alipay SDK's PayTask (billing: not rebuilt). It takes over Alipay's pay pages
 * and always answers unpaid: the user left without paying (6001).
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Takes over the URL when it is an Alipay page, and then reports its result to the callback on
     * another thread, as the SDK does.
     */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (!"alipays".equals(uri.getScheme()) && (host == null || !host.contains("alipay"))) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new H5PayResultModel("6001"));
            }
        }).start();
        return true;
    }
}

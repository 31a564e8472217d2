package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's social SDK (com.umeng.socialize, on no registry): getPlatformInfo asks the
 * platform's app (WeChat or QQ) to authorize the user through an activity started for a result;
 * the host activity hands the result to onActivityResult. The app's answer gives the user's fields
 * (onComplete), a cancel gives onCancel, and an app that is missing or fails gives onError.
 */
public class UMShareAPI {
    public static final String ACTION_AUTH = "com.umeng.socialize.AUTH";
    public static final int REQUEST_AUTH = 10103;
    private static final int ACTION_GET_INFO = 2;
    private static UMShareAPI instance;

    private SHARE_MEDIA platform;
    private UMAuthListener listener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** The intent that asks the platform's app for the user. */
    public static Intent authIntent(SHARE_MEDIA platform) {
        return new Intent(ACTION_AUTH).setPackage(platform.packageName);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener authListener) {
        authListener.onStart(media);
        Intent intent = authIntent(media);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            authListener.onError(media, ACTION_GET_INFO, new IllegalStateException(media + " app is not installed"));
            return;
        }
        platform = media;
        listener = authListener;
        intent.putExtra("app_id", media == SHARE_MEDIA.WEIXIN ? PlatformConfig.weixinAppId : activity.getPackageName());
        activity.startActivityForResult(intent, REQUEST_AUTH);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTH || listener == null) {
            return;
        }
        UMAuthListener authListener = listener;
        listener = null;
        Bundle extras = data == null ? null : data.getExtras();
        if (resultCode == Activity.RESULT_OK && extras != null && !extras.isEmpty()) {
            Map<String, String> user = new HashMap<>();
            for (String key : extras.keySet()) {
                user.put(key, String.valueOf(extras.get(key)));
            }
            authListener.onComplete(platform, ACTION_GET_INFO, user);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            authListener.onCancel(platform, ACTION_GET_INFO);
        } else {
            String error = extras == null ? null : extras.getString("error_msg");
            authListener.onError(platform, ACTION_GET_INFO, new IllegalStateException(error == null ? "no user" : error));
        }
    }
}

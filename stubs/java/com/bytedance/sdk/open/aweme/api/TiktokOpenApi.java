package com.bytedance.sdk.open.aweme.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.IMediaObject;
import com.bytedance.sdk.open.aweme.base.TikTokImageObject;
import com.bytedance.sdk.open.aweme.base.TikTokVideoObject;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Douyin open SDK's API and the Douyin app behind it (neither is on a registry):
 * share needs Douyin installed and answers as Douyin does, by starting the caller's entry activity
 * with the response in its extras (error -5 when a shared file is missing); authorize answers the
 * same way with a one-time code; handleIntent reads that response back for the entry activity.
 */
public class TiktokOpenApi {
    static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    static final String EXTRA_TYPE = "douyin_resp_type";
    static final String EXTRA_ERROR_CODE = "douyin_resp_error_code";
    static final String EXTRA_ERROR_MSG = "douyin_resp_error_msg";
    static final String EXTRA_STATE = "douyin_resp_state";
    static final String EXTRA_AUTH_CODE = "douyin_resp_auth_code";

    private final Context context;

    public TiktokOpenApi(Context context) {
        this.context = context;
    }

    public boolean isAppSupportShare() {
        try {
            context.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The Douyin open SDK hands a share request to the Douyin app. This stub never opens Douyin:
     * it checks the media files itself and answers the caller at once.
     */
    public boolean share(Share.Request request) {
        if (request == null || request.callerLocalEntry == null || !isAppSupportShare()) {
            return false;
        }
        Share.Response response = new Share.Response();
        response.state = request.mState;
        List<String> paths = new ArrayList<>();
        IMediaObject media = request.mMediaContent == null ? null : request.mMediaContent.mMediaObject;
        if (media instanceof TikTokVideoObject && ((TikTokVideoObject) media).mVideoPaths != null) {
            paths.addAll(((TikTokVideoObject) media).mVideoPaths);
        } else if (media instanceof TikTokImageObject && ((TikTokImageObject) media).mImagePaths != null) {
            paths.addAll(((TikTokImageObject) media).mImagePaths);
        }
        if (paths.isEmpty()) {
            response.errorCode = -5;
            response.errorMsg = "no media to share";
        }
        for (String path : paths) {
            if (path == null || !new File(path).isFile()) {
                response.errorCode = -5;
                response.errorMsg = "no such file: " + path;
                break;
            }
        }
        return answer(request.callerLocalEntry, response);
    }

    /** Authorization needs no Douyin app: the signed-in Douyin user grants it (Authorization.grant). */
    public boolean authorize(Authorization.Request request) {
        // The Douyin open SDK asks the user for consent in Douyin or its web page. Here the code
        // is granted at once, with no prompt.
        return answer(request.callerLocalEntry, Authorization.grant(request, TikTokOpenApiFactory.getClientKey()));
    }

    /** Douyin's answer: the caller's entry activity, in the caller's package, with the response. */
    boolean answer(String entry, BaseResp response) {
        Intent intent = new Intent().setClassName(context.getPackageName(), entry);
        intent.putExtra(EXTRA_TYPE, response.getType());
        intent.putExtra(EXTRA_ERROR_CODE, response.errorCode);
        intent.putExtra(EXTRA_ERROR_MSG, response.errorMsg);
        if (response instanceof Share.Response) {
            intent.putExtra(EXTRA_STATE, ((Share.Response) response).state);
        }
        if (response instanceof Authorization.Response) {
            intent.putExtra(EXTRA_STATE, ((Authorization.Response) response).state);
            intent.putExtra(EXTRA_AUTH_CODE, ((Authorization.Response) response).authCode);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    public boolean handleIntent(Intent intent, TikTokApiEventHandler handler) {
        int type = intent == null ? 0 : intent.getIntExtra(EXTRA_TYPE, 0);
        BaseResp response;
        if (type == 4) {
            Share.Response share = new Share.Response();
            share.state = intent.getStringExtra(EXTRA_STATE);
            response = share;
        } else if (type == 2) {
            Authorization.Response auth = new Authorization.Response();
            auth.state = intent.getStringExtra(EXTRA_STATE);
            auth.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
            response = auth;
        } else {
            handler.onErrorIntent(intent);
            return false;
        }
        response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        response.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
        handler.onResp(response);
        return true;
    }
}

/*
 * Receives the result of a Douyin/TikTok open-platform share and passes it on to the app. onCreate
 * creates the open API and hands it the launching intent, which calls back onResp for a response
 * or onErrorIntent for an intent it cannot handle. A share response (type 4) becomes a
 * PublishErrorMessages that is toasted, reported and given to the callback stored in MvEditor,
 * while an unusable intent becomes code -202. Both paths end in goBack, which reopens the activity
 * named by the stored ShareRequest, releases the share state and finishes.
 */
package com.ss.union.sdk.videoshare.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TikTokApiEventHandler;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;

import app.log.AppLogger;
import app.effect.loader.MvEditor;
import login.util.EventReporter;
import sdk.util.ToastUtils;
import f.g.b.f.e.listener.PublishCallback;
import f.g.b.f.e.messages.PublishErrorMessages;
import f.g.b.f.e.share.ShareRequest;

import java.util.HashMap;

public class TikTokShareEntryActivity extends FragmentActivity implements TikTokApiEventHandler {
    TiktokOpenApi api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logMessage("onCreate()");
        api = TikTokOpenApiFactory.create(this, 1);
        Intent intent = getIntent();
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * 分享回调
     */
    @Override
    public void onResp(BaseResp baseResp) {
        logMessage("onResp() type:" + baseResp.getType());
        // Responses of other types return here without reaching goBack, so this method does not
        // finish the activity for them.
        if (baseResp.getType() != 4) {
            return;
        }
        Share.Response response = (Share.Response) baseResp;
        logMessage("onResp() errorCode:" + response.errorCode);
        PublishErrorMessages message = new PublishErrorMessages();
        message.setCode(response.errorCode);
        ToastUtils.show(this, message.getMessage());
        reportDouyinResult(response.errorCode);
        // A code of 0 counts as success; any other code goes to onFail.
        if (message.getCode() == 0) {
            onSuccess(message);
        } else {
            onFail(message);
        }
    }

    @Override
    public void onErrorIntent(Intent intent) {
        logMessage("BdEntryActivity onErrorIntent");
        PublishErrorMessages message = new PublishErrorMessages();
        // -202 marks an intent the API could not handle, and it is reported under
        // douyin_error_other.
        message.setCode(-202);
        ToastUtils.show(this, message.getMessage());
        EventReporter.onEvent("Light_GAME", "share_douyin_error_code", "douyin_error_other", message.getCode());
        onFail(message);
    }

    private void onFail(PublishErrorMessages message) {
        logMessage("onFail(),errNo:" + message.getCode() + ",errMsg:" + message.getMessage());
        PublishCallback callback = MvEditor.getInstance().getShareCallback();
        // The share_result event is reported only when a callback is registered, but goBack runs
        // either way.
        if (callback != null) {
            callback.onPublishFailed(message);
            reportShareResult(0);
        }
        goBack();

    }

    private void logMessage(String message) {
        AppLogger.log("FenviFenLog", "fun_dy_share 抖音分享", message);

    }

    private void onSuccess(PublishErrorMessages message) {
        logMessage("onSuc(),errNo:" + message.getCode() + ",errMsg:" + message.getMessage());
        PublishCallback callback = MvEditor.getInstance().getShareCallback();
        if (callback != null) {
            callback.onPublishError(message);
            reportShareResult(1);
        }
        goBack();
    }

    private void reportDouyinResult(int errorCode) {
        if (errorCode == 0) {
            ShareRequest shareRequest = MvEditor.getInstance().getShareData();
            // A missing request is reported as a video share.
            boolean isVideo = shareRequest == null || shareRequest.mediaType == ShareRequest.MediaType.VIDEO;
            EventReporter.onEvent("Light_GAME", "share_douyin", isVideo ? "douyin_share_type_video_success" : "douyin_share_type_image_success");
        } else {
            // A code with no entry in the names map is reported as douyin_error_other, but the raw
            // code is still sent.
            String name = EventReporter.ErrorCodes.names.get(errorCode);
            EventReporter.onEvent("Light_GAME", "share_douyin_error_code", TextUtils.isEmpty(name) ? "douyin_error_other" : name, errorCode);
        }
    }

    /**
     * @param result 0：失败; 1: 成功
     */
    private void reportShareResult(int result) {
        HashMap<String, Object> extra = new HashMap(1);
        extra.put("status", result);
        EventReporter.report("share", "share_result", extra);
    }

    /**
     * 客户端分享完成返回
     */
    private void goBack() {
        ShareRequest shareRequest = MvEditor.getInstance().getShareData();
        // The stay-in-Douyin broadcast may have released the request already.
        if (shareRequest == null) {
            finish();
            return;
        }
        logMessage("goback() backClassName:" + shareRequest.content);
        EventReporter.report("share", "return_app", null);
        try {
            // content is used as a class name inside this app's package; when it is empty, no
            // activity is started and the method only releases and finishes.
            if (!TextUtils.isEmpty(shareRequest.content)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(getPackageName(), shareRequest.content));
                startActivity(intent);
            }
        } catch (Exception e) {
            logMessage("goback:" + e.getMessage());
        }
        // Runs even if starting the activity failed, so the stored request and callback do not
        // carry over to the next share.
        MvEditor.getInstance().releaseShare();
        finish();
    }
}

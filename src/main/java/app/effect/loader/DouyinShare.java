/*
 * Sends media to the share target app through the open SDK and reports how it went. share() stores
 * the callback and request. cannotShare() then runs its gates in order: app support, empty list,
 * storage permission for recorded files, and at least one existing file. If all pass,
 * shareToDouyin() builds and sends the SDK request. The result is not returned by that call: a
 * receiver registered in the constructor treats the matching broadcast as success and then asks
 * MvEditor to release this helper, while a lifecycle callback tears both hooks down once the
 * requesting activity is destroyed.
 */
package app.effect.loader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.base.IMediaObject;
import com.bytedance.sdk.open.aweme.base.TikTokImageObject;
import com.bytedance.sdk.open.aweme.base.TikTokMediaContent;
import com.bytedance.sdk.open.aweme.base.TikTokMicroAppInfo;
import com.bytedance.sdk.open.aweme.base.TikTokVideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.ss.union.sdk.videoshare.activity.TikTokShareEntryActivity;

import ads.sdk.AntiAddictionConfig;
import app.log.AppLogger;
import login.util.EventReporter;
import f.g.b.f.e.listener.PublishCallback;
import f.g.b.f.e.messages.PublishErrorMessages;
import sdk.publish.record.RecordPaths;
import f.g.b.f.e.share.ShareRequest;
import f.g.b.f.e.share.ShareRequest.MediaType;
import sdk.util.ColorUtils;
import sdk.util.FileUtils;
import sdk.util.RomUtils;
import sdk.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DouyinShare {
    /**
     * Its application context hosts the lifecycle callbacks, and the receiver is registered and
     * unregistered on this same context, which Android requires for unregisterReceiver to succeed.
     */
    private Context context;
    /**
     * Callback of the share in progress; null until share() runs and again after release(), and
     * every use here is null-checked.
     */
    private PublishCallback shareCallback;
    /**
     * Request of the latest share() call; the lifecycle callback compares its activity with
     * destroyed activities, and shareToDouyin reads its appInfo.
     */
    private ShareRequest shareData;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Any broadcast matching the filter from registerShareReceiver counts as a completed share;
     * the intent's contents are not read.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onShareSuccess();
        }
    };

    /**
     * Registration happens here, before any share() call, so the success broadcast can be caught
     * as soon as a request is sent; MvEditor.initShare passes the request's activity as the
     * context.
     */
    DouyinShare(Context context) {
        this.context = context;
        registerLifecycle();
    }

    /**
     * Status 1 is sent from onShareSuccess and 0 from reportShareError.
     */
    private void reportStatus(int isSuccess) {
        HashMap<String, Object> param = new HashMap<>(1);
        param.put("status", isSuccess);
        EventReporter.reportEvent("share", "share_result", param);
    }

    /**
     * 上报分享异常
     *
     * @param activity 触发分享的Activity
     * @param error    异常
     * @param type     上报类型 douyin_app_un_sup分享不支持 douyin_error_other其他
     */
    private void reportShareError(Activity activity,
                                  PublishErrorMessages error,
                                  String type) {
        // Order is toast, analytics event with the type tag and error code, caller callback, then
        // status 0; with no callback set the event and status still go out.
        ToastUtils.show(activity, error.getMessage());
        EventReporter.reportActionParam("Light_GAME", "share_douyin_error_code", type, error.getCode());
        if (shareCallback != null) {
            shareCallback.onPublishFailed(error);
        }
        reportStatus(0);
    }

    /**
     * True once any one path names an existing file, so one missing file among several does not
     * block sharing; an empty list yields false.
     */
    private boolean hasValidPath(ShareRequest data) {
        for (String path : data.mediaPaths) {
            if (FileUtils.fileExists(path)) {
                return true;
            }
        }
        return false;
    }

    // Returns true when sharing cannot go on; the error has then been reported.
    private boolean cannotShare(ShareRequest data, TiktokOpenApi api) {
        // Each failing branch sets its own code on this message and returns true at once, so at
        // most one error is reported per share.
        PublishErrorMessages messages = new PublishErrorMessages();
        // Support is checked first; on failure the install check picks -1001 when the package is
        // absent, or -1002 when it is installed but the API reports no share support.
        if (!api.isAppSupportShare()) {
            if (!RomUtils.isAppInstalled(context, "com.ss.android.ugc.aweme")) {
                messages.setCode(-1001);
                reportShareError(data.activity,
                        messages,
                        "douyin_app_un_installed");
            } else {
                messages.setCode(-1002);
                reportShareError(data.activity,
                        messages,
                        "douyin_app_un_sup");
            }
            return true;
        }

        if (data.mediaPaths.isEmpty()) {
            messages.setCode(-1003);
            reportShareError(data.activity,
                    messages,
                    "douyin_error_other");
            return true;
        }

        // Recorded files need storage permission and are moved before the existence check; e.g.
        // [rec.mp4] with both permissions becomes [path from RecordPaths.create()], and that moved
        // file is what hasValidPath checks.
        boolean isRecordVideoPath = hasRecordedFile(data.mediaPaths);

        if (isRecordVideoPath) {
            boolean hasStoragePermissions = hasStoragePermissions(data);
            if (!hasStoragePermissions) {
                messages.setCode(-1005);
                reportShareError(data.activity,
                        messages,
                        "douyin_error_other");
                return true;
            }
            // Replaces the request's list in place, so shareToDouyin and getShareData see the
            // moved paths.
            data.mediaPaths = copyRecordedFiles(data);
        }

        // Checked after the move so a successful rename is tested at its new location; with no
        // existing file left the code is -1004.
        if (!hasValidPath(data)) {
            messages.setCode(-1004);
            reportShareError(data.activity,
                    messages,
                    "douyin_error_other");
            return true;
        }

        return false;
    }

    /**
     * True when at least one path is accepted by EffectConfig.isRecording; null and empty lists
     * give false.
     */
    private boolean hasRecordedFile(ArrayList<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return false;
        }

        for (String path : paths) {
            if (EffectConfig.isRecording(path)) {
                return true;
            }
        }

        return false;
    }

    private void shareToDouyin(ShareRequest data, TiktokOpenApi api) {
        // Both kinds hand over data.mediaPaths unchanged; a VIDEO request sends them as video
        // paths, any other type as image paths.
        Share.Request request = new Share.Request();
        TikTokMediaContent mediaContent = new TikTokMediaContent();
        IMediaObject mediaObject;
        boolean isVideo = data.mediaType == MediaType.VIDEO;
        if (isVideo) {
            TikTokVideoObject video = new TikTokVideoObject();
            video.mVideoPaths = data.mediaPaths;
            mediaObject = video;
        } else {
            TikTokImageObject image = new TikTokImageObject();
            image.mImagePaths = data.mediaPaths;
            mediaObject = image;
        }
        mediaContent.mMediaObject = mediaObject;
        // The hashtag comes from the shared share config, and mState carries the media type's
        // code.
        request.mHashTag = AntiAddictionConfig.getInstance().getShareConfig().hashTag;
        request.mMediaContent = mediaContent;
        request.mState = data.mediaType.getCode();
        // The SDK is given the entry activity by fully qualified class name.
        request.callerLocalEntry = TikTokShareEntryActivity.class.getName();

        // share() set shareData to this same request, so this reads its appInfo, attached only
        // when present.
        TikTokMicroAppInfo appInfo = this.shareData.appInfo;
        if (appInfo != null) {
            request.mMicroAppInfo = appInfo;
        }
        // This event goes out right after the request is handed over, before any result is known;
        // success has its own event in onShareSuccess.
        api.share(request);
        EventReporter.reportAction("Light_GAME", "share_douyin",
                isVideo ?
                        "douyin_share_type_video" :
                        "douyin_share_type_image");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasStoragePermissions(ShareRequest data) {
        // Both read and write external storage must be granted; asked only when a recorded file is
        // in the list.
        return ColorUtils.hasPermission(data.activity,
                "android.permission.READ_EXTERNAL_STORAGE")
                && ColorUtils.hasPermission(data.activity,
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    // Moves recorded videos to new paths; other paths are kept as they are.
    private ArrayList<String> copyRecordedFiles(ShareRequest shareData) {
        // Non-video requests get back the same list untouched, even when it holds recorded paths.
        if (shareData.mediaType != MediaType.VIDEO) {
            return shareData.mediaPaths;
        }

        ArrayList<String> mediaPaths = new ArrayList<>();
        boolean saveAlbum = false;
        // Builds a new list in input order: each recorded path is renamed to a fresh
        // RecordPaths.create() path, keeping the old path if renameTo fails, and others pass
        // through; e.g. [rec, b.mp4] with a successful move gives [new, b.mp4].
        for (String path : shareData.mediaPaths) {
            boolean isRecordFilePath = EffectConfig.isRecording(path);
            if (isRecordFilePath) {
                String toAlbumPath = RecordPaths.create();
                boolean moved = new File(path).renameTo(new File(toAlbumPath));
                if (moved) {
                    mediaPaths.add(toAlbumPath);
                } else {
                    mediaPaths.add(path);
                }
                // Set for every recorded path, whether or not the rename succeeded.
                saveAlbum = true;
            } else {
                mediaPaths.add(path);
            }

            String text = "recordVideoCheck() path:" + path
                    + ",isRecordFilePath:" + isRecordFilePath
                    + ",saveAlbum:" + saveAlbum;
            AppLogger.debugWithModule("FenviFenLog",
                    "fun_dy_share 抖音分享",
                    text);
        }

        // The caller hears of the new list only when some recorded path was handled and a callback
        // exists.
        if (saveAlbum && shareCallback != null) {
            shareCallback.onMediaSelected(mediaPaths);
        }
        return mediaPaths;
    }

    /**
     * Runs when the broadcast arrives; status 1 is reported only when a callback is set, while the
     * success event is always sent.
     */
    private void onShareSuccess() {
        if (shareCallback != null) {
            PublishErrorMessages message = new PublishErrorMessages();
            message.setCode(0);
            shareCallback.onPublishError(message);
            reportStatus(1);
        }
        // With shareData already cleared, isImage is false and the video success event is sent.
        boolean isImage = shareData != null &&
                shareData.mediaType != MediaType.VIDEO;
        EventReporter.reportAction(
                "Light_GAME",
                "share_douyin",
                isImage ? "douyin_share_type_image_success"
                        : "douyin_share_type_video_success");
        // Ends the session through the singleton: releaseShare releases this helper and drops
        // MvEditor's reference, so the next initShare builds a new one.
        MvEditor.getInstance().releaseShare();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerLifecycle() {
        // Receiver first, then the lifecycle callback; both are removed together in
        // onActivityDestroyed and in release().
        registerShareReceiver();

        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Teardown runs only when the destroyed activity is, by reference, the one in the
                // current request; others, or a destroy before any share(), are ignored.
                if (shareData != null &&
                        shareData.activity == activity) {
                    Application application = (Application) context.getApplicationContext();
                    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    unregisterShareReceiver();
                }
            }
        };
        // Registered on the application so it sees every activity, including the requesting one.
        Application application = (Application) this.context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void registerShareReceiver() {
        // A failed registration is logged and swallowed, leaving this helper with no success
        // signal.
        try {
            IntentFilter filter = new IntentFilter("com.aweme.opensdk.action.stay.in.dy");
            // From Android 14 on, a receiver for another app's broadcast must say it is exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(shareReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(shareReceiver, filter);
            }
        } catch (Exception e) {
            String text = String.format(
                    "registerShareSucReceiver() Exception%s",
                    Log.getStackTraceString(e));
            AppLogger.debugWithModule("FenviFenLog",
                    "fun_dy_share 抖音分享",
                    text);
        }
    }

    private void unregisterShareReceiver() {
        try {
            // Can run twice, from onActivityDestroyed and from release(); Android throws
            // IllegalArgumentException for a receiver that is not registered, which is logged and
            // ignored here.
            context.unregisterReceiver(shareReceiver);
        } catch (Exception e) {
            String text = String.format(
                    "unRegisterShareSucReceiver()%s",
                    Log.getStackTraceString(e));
            AppLogger.debugWithModule("FenviFenLog",
                    "fun_dy_share 抖音分享",
                    text);
        }
    }

    PublishCallback getShareCallback() {
        return shareCallback;
    }

    void share(PublishCallback publishCallback, ShareRequest data) {
        AppLogger.debugWithModule("FenviFenLog",
                "fun_dy_share 抖音分享",
                "douYinShare()");
        EventReporter.reportEvent("share", "call_share", null);
        // Stored before the checks so failures reach this callback and the lifecycle callback
        // knows which activity to watch.
        shareCallback = publishCallback;
        shareData = data;
        TiktokOpenApi api = TikTokOpenApiFactory.create(data.activity, 1);
        // The error has already been reported inside cannotShare, so nothing else is done.
        if (cannotShare(data, api)) {
            return;
        }

        shareToDouyin(data, api);
    }

    ShareRequest getShareData() {
        return shareData;
    }

    /**
     * Removes both hooks and clears the session; a repeated receiver unregister is caught in
     * unregisterShareReceiver.
     */
    public void release() {
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        unregisterShareReceiver();
        shareCallback = null;
        shareData = null;
    }
}

/*
 * Shows a recorded video full-screen, lets the user share it or cancel, and hands the outcome back
 * to the hosting activity as a result intent. onCreate reads the path and type that newInstance
 * stored, along with the current orientation. onCreateView inflates the layout and sizes the
 * player once layout has run, and onViewCreated loads a thumbnail, wires the share and close
 * buttons and starts playback. Sharing needs third-party scopes: without them a Douyin login
 * starts, and handleMessage deals with the what=10 and what=11 outcomes. Every exit goes through
 * finishWithResult, which sets RESULT_OK with a result_code extra and finishes the activity.
 */
package com.ss.union.sdk.video.preview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.sdk.video.NetworkUtils;
import com.ss.union.sdk.video.PlayerController;
import com.ss.union.sdk.video.VideoPlayer;
import com.ss.union.sdk.video.VideoSdkManager;

import app.login2.LoginManager;
import app.effect.loader.EffectConfig;
import gamesdk.base.lib.common.share.media.VideoFileLocator;
import login.util.EventReporter;
import login.fragment.BaseMobileFragment;
import app.login.data.AppData;
import login.request.ApiRequest;
import login.request.AuthorizedLoginRequest;
import applog.net.ApiException;
import sdk.util.AuthCallback;
import sdk.util.ColorUtils;
import sdk.util.ResourceUtils;
import sdk.util.ToastUtils;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import union.game.sdk.share.douyin.file.ShareFileUtils;

import java.io.File;
import java.io.IOException;

public class VideoPreviewFragment extends BaseMobileFragment implements AuthCallback.Listener {
    /**
     * Copied from the "type" argument and echoed back unchanged in the result intent.
     */
    int videoType;
    VideoPlayer videoPlayer;
    LinearLayout shareLayout;

    ImageView closeButton;
    PlayerController controller;
    String videoPath;
    Bitmap thumbnail;
    /**
     * Read from the "config_change" argument; when true, the window_show event is not sent again.
     */
    boolean configChanged;
    /**
     * Captured once in onCreate; picks portrait (9:16) or landscape (16:9) sizing in
     * onGlobalLayout.
     */
    int orientation;

    /**
     * The "path" and "type" keys must match what onCreate reads; "config_change" is not set here,
     * so onCreate reads it as false.
     */
    public static VideoPreviewFragment newInstance(String videoPath, int videoType) {
        Bundle args = new Bundle();
        VideoPreviewFragment videoPreviewFragment = new VideoPreviewFragment();

        args.putString("path", videoPath);
        args.putInt("type", videoType);
        videoPreviewFragment.setArguments(args);
        return videoPreviewFragment;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean checkStoragePermission(Activity activity) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (!ColorUtils.hasPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Back cancels the share, as the close button does.
        finishWithResult(false, new ApiException(-2, "您已取消分享"));
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("HiQVideoPreviewFragment", "onPause: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("HiQVideoPreviewFragment", "onCreateView: ");
        // Layout and view ids are looked up by name at runtime, so resources named
        // lg_video_preview, video_player, image_close and share must exist.
        View view = inflater.inflate(ResourceUtils.getInstance().getResId("layout", "lg_video_preview"), container, false);
        videoPlayer = view.findViewById(ResourceUtils.getInstance().getResId("id", "video_player"));
        // The listener removes itself on its first call, so the width is fixed once per view from
        // the height the layout gave the player.
        videoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取视频区域宽高
                try {
                    // removeOnGlobalLayoutListener exists from API 16; older devices need the
                    // deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        videoPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        videoPlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
                    int height = videoPlayer.getHeight();
                    //16:9横屏， 竖屏橘屏起来就是9:16= height:x => x =(height * 9.0f/16)
                    int width = (int) (orientation == Configuration.ORIENTATION_PORTRAIT ? height * 9.0f / 16 : height * 16.0f / 9);

                    layoutParams.width = width;
                    Log.e("HiQVideoPreviewFragment", "onGlobalLayout: " + ("actual_width-" + width));

                    // The share bar gets the same width so it lines up with the player;
                    // shareLayout is assigned later in onCreateView but before layout runs.
                    if (shareLayout != null) {
                        ViewGroup.LayoutParams shareLayoutParam = shareLayout.getLayoutParams();
                        shareLayoutParam.width = width;
                        shareLayout.setLayoutParams(shareLayoutParam);
                    }
                    videoPlayer.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        closeButton = view.findViewById(ResourceUtils.getInstance().getResId("id", "image_close"));
        shareLayout = view.findViewById(ResourceUtils.getInstance().getResId("id", "share"));
        // The controller is created per view and receives the thumbnail later in showThumbnail.
        controller = new PlayerController(getActivity());
        videoPlayer.setController(controller);
        return view;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.e("HiQVideoPreviewFragment", "handleMsg: ");
        Object o = msg.obj;
        // Messages without an obj are ignored for both handled codes.
        if (o == null) {
            return;
        }

        switch (msg.what) {
            case 10: {
                if (o instanceof AuthorizedLoginRequest) {
                    EventReporter.onEvent("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "success");
                    // Case 10 keeps the Douyin user (and its scopes), then goes back into
                    // shareVideo, which now finishes with success if hasThirdPartyScopes() holds.
                    AppData.getInstance().updateUser(((AuthorizedLoginRequest) o).loginResult, true);
                    shareVideo();
                }
            }
            break;
            // On failure the error is logged and toasted, but the fragment stays open so the user
            // can tap share again.
            case 11: {
                if (o instanceof AuthorizedLoginRequest) {
                    AuthorizedLoginRequest request = (AuthorizedLoginRequest) o;
                    EventReporter.onEvent("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", request.errorCode);
                    ToastUtils.show(getActivity(), request.errorMessage);
                }
            }
            break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showThumbnail();
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy to the share path runs only when isRecording holds and both storage
                // permissions are granted. It also runs before the network check, so it happens
                // even when offline.
                if (EffectConfig.isRecording(videoPath)) {
                    if (checkStoragePermission(getActivity())) {
                        copyToSharePath();
                    }
                }
                EventReporter.onEvent("Light_GAME", "click_button", "share_button_record_preview_window");
                // When offline, the user only sees a toast; no authorization or finish happens.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络后再分享");
                    return;
                }
                shareVideo();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.onEvent("Light_GAME", "click_button", "cancel_button_record_preview_window");
                finishWithResult(false, new ApiException(-2, "您已取消分享"));
            }
        });

        // Playback starts as soon as the view exists; onStop pauses and onResume resumes
        // VideoSdkManager.
        videoPlayer.setUp(videoPath, null);
        videoPlayer.start();
    }

    /**
     * Streams the whole source file into the target through Okio, creating or truncating the
     * target. Any exception is printed and swallowed, so the caller cannot tell whether the copy
     * succeeded; the sink is closed before the source in finally.
     */
    private static void copyBinaryFile(String sourcePath, String targetPath) {
        Source source = null;
        BufferedSink sink = null;
        try {
            File file = new File(targetPath);
            source = Okio.buffer(Okio.source(new File(sourcePath)));
            sink = Okio.buffer(Okio.sink(file));
            sink.writeAll(source);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the video to ShareFileUtils.getSharePath().
     */
    private void copyToSharePath() {
        String sharePath = ShareFileUtils.getSharePath();
        copyBinaryFile(videoPath, sharePath);
    }

    private void showThumbnail() {
        // A null or empty path skips loading, and a null bitmap leaves the controller without a
        // thumbnail.
        if (!TextUtils.isEmpty(videoPath)) {
            thumbnail = VideoFileLocator.load(videoPath).bitmap;
            if (thumbnail != null) {
                controller.setThumbnail(thumbnail);
            }
        }
    }

    private void shareVideo() {
        if (!hasThirdPartyScopes()) {
            authorizeDouyin();
            return;
        }
        // The empty ApiException is only a placeholder, because the success branch of
        // finishWithResult never reads it.
        finishWithResult(true, new ApiException());
    }

    private void authorizeDouyin() {
        EventReporter.onEvent("Light_GAME", "quick_share_douyin_auth", "call_douyin_auth");
        // A login error is only logged and toasted, and the preview stays open.
        LoginManager.getInstance().loginWithDouyin(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                EventReporter.onEvent("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", errCode);
                ToastUtils.show(getActivity(), errMsg);
            }

            @Override
            public void onSuccess(String code) {
                // The returned code goes to the inherited authManager with the Douyin login type;
                // the outcome is expected back as a message for handleMessage.
                authManager.authorizedLogin(presenter, code, ApiRequest.LoginType.LOGIN_TYPE_DY);
            }
        });
    }

    private void finishWithResult(boolean successful, ApiException apiException) {
        Activity activity = getActivity();
        // Does nothing if the fragment is detached or the activity is already finishing, so a
        // repeated back or close tap after finishing has no effect.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        // error_msg and error_code are added only on failure; path and type are added on both
        // paths.
        if (successful) {
            intent.putExtra("result_code", "dy_share_success");
        } else {
            intent.putExtra("result_code", "dy_share_fail");
            intent.putExtra("error_msg", apiException.getDetail());
            intent.putExtra("error_code", apiException.getCode());
        }
        intent.putExtra("path", videoPath);
        intent.putExtra("type", videoType);
        // RESULT_OK is used even for a cancel, so the caller must read result_code to tell success
        // from failure.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoSdkManager.getInstance().resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        VideoSdkManager.getInstance().pause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Read once per creation; onGlobalLayout relies on it to choose the aspect ratio.
        orientation = getResources().getConfiguration().orientation;
        if (args != null) {
            videoType = args.getInt("type");
            configChanged = args.getBoolean("config_change");
            if (!configChanged) {
                EventReporter.onEvent("Light_GAME", "window_show", "record_screen_preview_window");
            }
            videoPath = args.getString("path");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}

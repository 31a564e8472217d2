/*
 * Shows one shared video item in a portrait 9:16 player with a close button and a share button,
 * and returns the user's choice to the hosting Activity as a result Intent. onCreate unpacks the
 * item and type from the arguments. onCreateView sizes the player once its layout is known, and
 * onViewCreated loads the cover, wires the buttons and starts playback. Sharing goes through
 * confirmShare, which either finishes with a success result at once or runs a Douyin login first.
 * The login outcome comes back through handleMessage, which calls confirmShare again on success,
 * while closing finishes with a failure result carrying code -2.
 */
package com.ss.union.sdk.video.preview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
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

import login.util.EventReporter;
import login.fragment.BaseMobileFragment;
import app.login.data.AppData;
import login.request.ApiRequest;
import login.request.AuthorizedLoginRequest;
import applog.net.ApiException;
import sdk.util.AuthCallback;
import sdk.util.ResourceUtils;
import sdk.util.ToastUtils;
import sdk.game.union.ads.share.VideoShareModel.ShareVideoItem;
import app.gamelog.db.LogDatabase;
import app.login2.LoginManager;
import media.kit.base.image.ImageLoader;

public class HqVideoPreviewFragment extends BaseMobileFragment implements AuthCallback.Listener {
    int type;
    int videoId;
    String videoPath;
    VideoPlayer videoPlayer;
    ImageView closeButton;
    LinearLayout shareButton;
    PlayerController playerController;
    ShareVideoItem video;
    /**
     * Captured from the resource configuration in onCreate; the layout listener widens the share
     * button to match the player only when this is portrait.
     */
    int orientation;
    /**
     * Read from the "config_change" argument, defaulting to false, and used only to skip the
     * window_show report.
     */
    boolean configChanged;

    @Override
    public boolean onBackPressed() {
        // Every back press is reported as handled and nothing else happens here; a result is set
        // only by the close and share paths.
        return true;
    }

    // Loads the cover image and stores the incremented index of the video.
    private void showCover() {
        if (video != null) {
            String coverUrl = video.coverImage;
            ImageLoader.with(this)
                    .load(coverUrl)
                    .into(playerController.getCoverView());
            // The show count written to the log database is the item's index plus one, keyed by
            // the video id, e.g. index 2 is stored as 3.
            int showCount = video.index + 1;

            LogDatabase.getInstance(getActivity().getApplicationContext()).updateShareVideoShowCount(video.id, showCount);
        }
    }

    // Shares right away when logged in, otherwise asks for Douyin authorization first.
    private void confirmShare() {
        if (hasThirdPartyScopes()) {
            // A default ApiException only fills the parameter; on the success branch sendResult
            // never reads it, so the Intent carries no error fields.
            sendResult(true, new ApiException());
        } else {
            startDouyinAuth();
        }
    }

    private void startDouyinAuth() {
        // The attempt is reported before login starts; login errors are reported and shown as a
        // toast without sending a result, so the preview stays open for another try.
        EventReporter.report("Light_GAME",
                "good_video_share_douyin_auth",
                "call_douyin_auth");
        LoginManager.getInstance().loginWithDouyin(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                EventReporter.report("Light_GAME",
                        "good_video_share_douyin_auth",
                        "douyin_auth_result",
                        "fail",
                        errorCode);
                ToastUtils.show(getActivity(), errorMessage);
            }

            @Override
            public void onSuccess(String token) {
                // The token is only handed on here. The outcome arrives later in handleMessage as
                // what 10 (success) or 11 (failure).
                authManager.authorizedLogin(presenter, token, ApiRequest.LoginType.LOGIN_TYPE_DY);
            }
        });
    }


    /**
     * The video is parceled under "hq_video" and read back in onCreate(). "config_change" is not set
     * here, so a new instance reports window_show.
     */
    public static HqVideoPreviewFragment newInstance(int type, ShareVideoItem video) {
        Bundle args = new Bundle();
        HqVideoPreviewFragment fragment = new HqVideoPreviewFragment();
        args.putParcelable("hq_video", video); // 将 video 对象放入 Bundle
        args.putInt("type", type);
        fragment.setArguments(args); // 将 Bundle 设置给 fragment 的参数
        return fragment;
    }

    private void sendResult(boolean result, ApiException exception) {
        Activity activity = getActivity();
        // A result can only be set on a live Activity, so a detached or finishing fragment drops
        // the call silently.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // 创建返回结果的 Intent
        Intent intent = new Intent();
        // Both outcomes use RESULT_OK, and the caller tells them apart by result_code; only
        // failures add error_msg and error_code from the exception, e.g. closing sends code -2
        // with its cancel message.
        if (result) {
            intent.putExtra("result_code", "dy_share_success");
        } else {
            intent.putExtra("result_code", "dy_share_fail");
            intent.putExtra("error_msg", exception.getDetail());
            intent.putExtra("error_code", exception.getCode());
        }

        // Every result echoes the video id, path and type so the caller knows which clip it refers
        // to.
        intent.putExtra("video_id", video.id);
        intent.putExtra("path", videoPath);
        intent.putExtra("type", type);

        // 设置 Activity 的返回结果
        activity.setResult(Activity.RESULT_OK, intent);

        // 结束当前 Activity
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getInstance().getResId("layout", "lg_hiq_video_preview"), viewGroup, false);
        videoPlayer = root.findViewById(ResourceUtils.getInstance().getResId("id", "video_player"));
        // The player is resized only after its first layout pass, when its height is known; the
        // listener removes itself first, so this runs once per inflated view, and the API 16
        // branch only picks the removal method each platform level offers.
        videoPlayer.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                videoPlayer.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                videoPlayer.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }

                            int height = videoPlayer.getHeight();
                            // Width follows a 9:16 ratio from the laid-out height, e.g. a height
                            // of 1600 px gives 1600 * 9 / 16 = 900 px.
                            int width = (int) (height * 9.0F / 16.0F);

                            ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
                            layoutParams.width = width;
                            // shareButton is assigned after this listener is registered, but the
                            // callback runs only at layout time, after onCreateView has returned;
                            // the null check still guards it.
                            if ( orientation == Configuration.ORIENTATION_PORTRAIT &&
                                    shareButton!=null) {
                                ViewGroup.LayoutParams shareBtnLayoutParams = shareButton.getLayoutParams();
                                shareBtnLayoutParams.width = width;
                                shareButton.setLayoutParams(shareBtnLayoutParams); // 应用新的布局参数
                            }
                            videoPlayer.setLayoutParams(layoutParams); // 应用新的布局参数

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        closeButton = root.findViewById(ResourceUtils.getInstance().getResId("id", "image_close"));
        shareButton = root.findViewById(ResourceUtils.getInstance().getResId("id", "share"));
        // type and videoId were filled in onCreate, which runs before onCreateView, so the player
        // receives the argument values here.
        playerController = new PlayerController(this.getActivity());
        videoPlayer.setType(type);
        videoPlayer.setVideoID(videoId);
        videoPlayer.setController(playerController);

        return root;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are ignored once the fragment has no Activity, since both branches use it for
        // toasts or confirmShare.
        if (msg.obj != null && getActivity() != null) {
            int what = msg.what;
            // what 10 carries a successful AuthorizedLoginRequest and what 11 a failed one; any
            // other what value or payload type is ignored.
            if (what == 10) {
                if (msg.obj instanceof AuthorizedLoginRequest) {
                    EventReporter.report("Light_GAME",
                            "good_video_share_douyin_auth",
                            "douyin_auth_result",
                            "success");

                    // Keeps the Douyin user (and its scopes), then runs the login check again. Now
                    // that authorization has succeeded, this leads to the success result.
                    AppData.getInstance().updateUser(((AuthorizedLoginRequest) msg.obj).loginResult, true);
                    confirmShare();

                }
            } else if (what == 11 && msg.obj instanceof AuthorizedLoginRequest) {
                ApiRequest request = (AuthorizedLoginRequest) msg.obj;
                EventReporter.report("Light_GAME",
                        "good_video_share_douyin_auth",
                        "douyin_auth_result",
                        "fail",
                        request.errorCode);
                // On failure only the server's error message is shown, and the preview stays open.
                ToastUtils.show(getActivity(), request.errorMessage);
            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cover goes into the controller's cover view, which exists because onCreateView
        // created the controller before this runs.
        showCover();


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.report("Light_GAME",
                        "click_button",
                        "share_button_video_preview_window");
                // Connectivity is checked before confirmShare, so offline users only see a toast
                // and neither sharing nor authorization starts.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络后再分享");
                } else {
                    confirmShare();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.report("Light_GAME",
                        "click_button",
                        "cancel_button_video_preview_window");
                // Closing is reported as a failed share with code -2 and a user-cancel message.
                sendResult(false, new ApiException(-2, "您已取消分享"));
            }
        });

        // Playback starts right away from the path read out of the arguments in onCreate.
        videoPlayer.setUp(videoPath, null);
        videoPlayer.start();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The shared video manager follows the visible lifecycle: it resumes on start and pauses
        // on stop.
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
        Bundle args = this.getArguments();
        Configuration configuration = this.getResources().getConfiguration();
        orientation = configuration.orientation;

        if (args != null) {
            type       = args.getInt("type");
            configChanged = args.getBoolean("config_change", false);

            if (!configChanged){
                EventReporter.report("Light_GAME",
                        "window_show",
                        "good_video_preview_window");
            }

            // When no item was passed, video stays null, and videoPath and videoId keep their
            // defaults of null and 0.
            ShareVideoItem item = args.getParcelable("hq_video");
            video = item;
            if (item != null) {
                videoPath = item.path;
                videoId = item.id;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

/*
 * Previews a set of recorded clips that MvEditor composes onto a SurfaceView, and returns a share,
 * cancel or error result to the hosting Activity. onCreate reads the paths, takes the editor and
 * requests transient audio focus. It also builds a handler that refreshes the progress bar once a
 * second under message 585 until those messages are removed. onCreateView disables sharing and
 * shows a loading layout, then onViewCreated wires the buttons and a double-tap pause and calls
 * setupPlayer, whose progress callback reveals the surface and enables sharing. The paused flag
 * links onPause to onResume, and a successful Douyin authorization reruns confirmShare through
 * handleMessage.
 */
package com.ss.union.sdk.video.preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.vesdk.VEListener;
import com.ss.union.sdk.video.NetworkUtils;
import com.ss.union.sdk.video.TimeFormatter;

import login.util.EventReporter;
import login.fragment.BaseMobileFragment;
import app.login.data.AppData;
import login.request.ApiRequest;
import login.request.AuthorizedLoginRequest;
import sdk.util.AuthCallback;
import sdk.util.ResourceUtils;
import sdk.util.ToastUtils;
import game.sdk.core.common.util.ViewUtils;
import app.effect.loader.MvEditor;
import app.log.AppLogger;
import app.login2.LoginManager;

public class MvPreviewFragment extends BaseMobileFragment implements AuthCallback.Listener {
    /**
     * Clip paths from the "paths" argument; setupPlayer loads them in this order with one media
     * type per entry.
     */
    String[] videoPaths;
    private MvEditor mvEditor;
    /**
     * Drives the once-a-second refresh: each message 585 updates the bar and posts the next one,
     * so the chain runs until removeMessages(585).
     */
    private Handler progressHandler;
    FrameLayout surfaceLayout;
    ImageView playButton;
    SurfaceView surfaceView;
    ProgressBar progressBar;
    ImageView closeButton;
    LinearLayout shareButton;
    private TextView positionText;
    private TextView durationText;
    private LinearLayout playTimeLayout;
    private LinearLayout loadingLayout;

    AudioManager audioManager;
    /**
     * Kept on API 26 and above so releaseAudioFocus abandons the same request object that was used
     * to ask for focus.
     */
    AudioFocusRequest audioFocusRequest;

    /**
     * True only when playback was stopped without showing the play button, i.e. from onPause() or
     * when leaving the screen. onResume() uses it to resume automatically. A double-tap pause
     * leaves it false, so playback stays paused until the user acts.
     */
    private boolean paused = false;

    // Stops the periodic progress updates.
    private void cancelProgressUpdate() {
        AppLogger.debug("MVPreviewFragment", "cancelUpdateProgress");
        // Removing the pending 585 message breaks the self-reposting chain in progressHandler.
        progressHandler.removeMessages(585);
    }

    // Cancels sharing and closes the screen.
    private void cancelShare() {
        EventReporter.report("Light_GAME",
                "click_button",
                "cancel_button_record_preview_window");
        Intent intent = new Intent();

        intent.putExtra("result_code", "activity_result_code_share_mv");
        // Cancelling uses RESULT_CANCELED with error code -2, and playback is paused first so the
        // editor stops before the Activity finishes.
        intent.putExtra("error_code", -2);

        stopPlayback(false);

        getActivity().setResult(Activity.RESULT_CANCELED, intent);

        getActivity().finish();
    }

    private void confirmShare() {
        if (hasThirdPartyScopes()) {
            // Connectivity is checked only once logged in. Users who are not logged in go to
            // authorization first, and on success handleMessage calls back into this method.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.show(getActivity(), "无网络链接");
            }else {
                Intent intent = new Intent();

                intent.putExtra("result_code", "activity_result_code_share_mv");
                // Success is RESULT_OK with error code 0, under the same result_code that cancel
                // and error results use.
                intent.putExtra("error_code", 0);

                stopPlayback(false);

                getActivity().setResult(Activity.RESULT_OK, intent);

                // Finish the Activity
                getActivity().finish();
            }
        } else {
            startDouyinAuth();
        }
    }


    private void startPlayback() {
        // Hides the play button and time labels while playing; stopPlayback shows the time labels
        // again.
        ViewUtils.hide(playButton, playTimeLayout);
        mvEditor.resume();
        scheduleProgressUpdate();
    }

    private void setupPlayer() {
        mvEditor.init(getActivity(), surfaceView);
        // The editor's progress callback marks the preview as loaded: it enables sharing, swaps
        // the loading layout for the surface and starts the progress chain, posted with
        // runOnUiThread because it touches views.
        mvEditor.setProgressListener(new VEListener.g_2() {
            @Override
            public void a() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareButton.setEnabled(true);
                        ViewUtils.hide(loadingLayout);
                        ViewUtils.show(surfaceView);
                        scheduleProgressUpdate();
                    }
                });
            }
        });
        mvEditor.setCompletionListener(new MvEditor.CompletionListener() {
            @Override
            public void onComplete() {
                AppLogger.info("MVPreviewFragment", "onMvPreviewCompleted");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // At completion the bar is pinned to 100 and the updates stop;
                        // scheduleProgressUpdate later resets a full bar to 0 when playback
                        // restarts.
                        progressBar.setProgress(100);
                        cancelProgressUpdate();
                        ViewUtils.show(playButton);
                    }
                });
            }
        });
        mvEditor.setErrorListener(new MvEditor.ErrorListener() {
            @Override
            public void onError(int code, String msg) {
                // Any editor error ends the screen with RESULT_CANCELED, passing the editor's code
                // and message straight through.
                Intent intent = new Intent();

                intent.putExtra("result_code", "activity_result_code_share_mv");
                intent.putExtra("error_code", code);
                intent.putExtra("error_msg", msg);

                getActivity().setResult(Activity.RESULT_CANCELED, intent);
                getActivity().finish();
            }
        });
        // Every path is tagged "video", e.g. three paths give {"video", "video", "video"}.
        String[] mediaTypes = new String[videoPaths.length];

        for (int i = 0; i < videoPaths.length; i++) {
            mediaTypes[i] = "video";
        }
        mvEditor.loadMvTemplates(getActivity(), videoPaths, mediaTypes);
    }

    private void startDouyinAuth() {
        // Login errors are reported and shown as a toast without finishing, so the user can tap
        // share again; a received token goes to authorizedLogin, and the outcome arrives in
        // handleMessage.
        EventReporter.report("Light_GAME",
                "quick_share_douyin_auth",
                "call_douyin_auth");
        LoginManager.getInstance().loginWithDouyin(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                EventReporter.report("Light_GAME",
                        "quick_share_douyin_auth",
                        "douyin_auth_result",
                        "fail",
                        errorCode);
                ToastUtils.show(getActivity(), errorMessage);
            }

            @Override
            public void onSuccess(String token) {
                authManager.authorizedLogin(presenter, token, ApiRequest.LoginType.LOGIN_TYPE_DY);
            }
        });
    }

    private void releaseAudioFocus() {
        if (this.audioManager != null) {
            // Focus is abandoned with the API that requested it: the legacy call below API 26, and
            // the stored request from API 26 on. Clearing audioManager lets a later
            // requestAudioFocus run again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                this.audioManager.abandonAudioFocus(null);
            } else if (this.audioFocusRequest != null) {
                this.audioManager.abandonAudioFocusRequest(this.audioFocusRequest);
            }
            this.audioManager = null;
        }
    }

    private void requestAudioFocus() {
        // Runs only when no manager is held, so repeated calls ask for focus once until
        // releaseAudioFocus.
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) this.getContext().
                    getSystemService(Context.AUDIO_SERVICE);
            if (this.audioManager != null) {
                int requestAudioFocusResult;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Below API 26, transient focus on the music stream is requested with no
                    // change listener, and the method returns early, leaving audioFocusRequest
                    // null.
                    requestAudioFocusResult = this.audioManager.requestAudioFocus(null,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    AppLogger.info("MVPreviewFragment", "request audio result ==" + requestAudioFocusResult);
                    return;
                }
                this.audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build();
                requestAudioFocusResult = this.audioManager.requestAudioFocus(this.audioFocusRequest);
                AppLogger.info("MVPreviewFragment", ">= O request audio result ==" + requestAudioFocusResult);
            }
        }
    }

    public static MvPreviewFragment newInstance(String[] videoPaths, int type) {
        Bundle args = new Bundle();
        MvPreviewFragment fragment = new MvPreviewFragment();
        args.putStringArray("paths", videoPaths);
        args.putInt("type", type);
        fragment.setArguments(args); // 将 Bundle 设置给 fragment 的参数
        return fragment;
    }

    private void scheduleProgressUpdate() {
        // A full bar left over from completion is reset to 0 before a new run; the first refresh
        // comes one second after this call.
        if (this.progressBar.getProgress() == this.progressBar.getMax()) {
            this.progressBar.setProgress(0);
        }
        this.progressHandler.sendEmptyMessageDelayed(585, 1000L);
    }

    private void updatePlayProgress() {
        AppLogger.debug("MVPreviewFragment", "updatePlayProgress");
        int duration = this.mvEditor.getDuration();
        int position = this.mvEditor.getCurrentPosition();
        // Progress is a percentage of the duration, e.g. position 3000 of 12000 gives 3000 * 100 /
        // 12000 = 25; the float division does not throw when the duration is 0.
        this.progressBar.setProgress((int) (position * 100.0F / duration));
        this.positionText.setText(TimeFormatter.format(position));
        this.durationText.setText(TimeFormatter.format(duration));
    }

    private void stopPlayback(boolean show) {
        this.mvEditor.pause();
        cancelProgressUpdate();
        // The time labels are shown in both cases, but only a double-tap (show true) also shows
        // the play button.
        if (show) {
            ViewUtils.show(this.playButton);
        }
        ViewUtils.show(this.playTimeLayout);
        this.paused = !show;
    }

    @Override
    public void onDestroy() {
        // Stops the progress chain and clears the listeners set in setupPlayer so no editor
        // callback reaches this fragment after destruction, then gives up audio focus.
        this.progressHandler.removeMessages(585);
        this.mvEditor.setCompletionListener(null);
        this.mvEditor.setProgressListener(null);
        this.mvEditor.setErrorListener(null);
        releaseAudioFocus();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopPlayback(false) sets paused, which lets onResume() restart playback.
        if (this.mvEditor.isReady()) {
            stopPlayback(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before restarting, so a second onResume() does not start playback twice.
        if (this.paused) {
            this.paused = false;
            startPlayback();
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getInstance().getResId("layout", "lg_mv_preview"), viewGroup, false);
        surfaceLayout = root.findViewById(ResourceUtils.getInstance().getResId("id", "surface_layout"));
        surfaceView = root.findViewById(ResourceUtils.getInstance().getResId("id", "mv_surfaceview"));
        playButton = root.findViewById(ResourceUtils.getInstance().getResId("id", "mv_play"));
        closeButton = root.findViewById(ResourceUtils.getInstance().getResId("id", "image_close"));
        shareButton = root.findViewById(ResourceUtils.getInstance().getResId("id", "share"));
        progressBar = root.findViewById(ResourceUtils.getInstance().getResId("id", "pb_play_bar"));
        positionText = root.findViewById(ResourceUtils.getInstance().getResId("id", "position"));
        durationText = root.findViewById(ResourceUtils.getInstance().getResId("id", "duration"));

        playTimeLayout = root.findViewById(ResourceUtils.getInstance().getResId("id", "layout_play_time"));
        loadingLayout = root.findViewById(ResourceUtils.getInstance().getResId("id", "layout_loading"));
        surfaceLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                surfaceLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                surfaceLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            ViewGroup.LayoutParams surfaceViewParams = surfaceLayout.getLayoutParams();
                            // The surface container and the share button both get a 9:16 width
                            // from the laid-out height, e.g. 1280 px tall gives 720 px wide; the
                            // listener removes itself, so this runs once.
                            int width = (int) (surfaceLayout.getHeight() * 9.0F / 16.0F);
                            surfaceViewParams.width = width;
                            Log.e("MVPreviewFragment", "onGlobalLayout: actual_width-" + width);

                            surfaceLayout.setLayoutParams(surfaceViewParams); // 应用新的布局参数

                            ViewGroup.LayoutParams shareBtnLayoutParams = shareButton.getLayoutParams();
                            shareBtnLayoutParams.width = width;
                            shareButton.setLayoutParams(shareBtnLayoutParams); // 应用新的布局参数

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Sharing stays disabled and the surface hidden until the editor's progress callback in
        // setupPlayer reports the preview as loaded.
        shareButton.setEnabled(false);
        ViewUtils.show(this.loadingLayout);
        ViewUtils.hide(this.surfaceView);
        return root;
    }


    @Override
    public void handleMessage(Message msg) {
        Log.e("MVPreviewFragment", "handleMsg: ");
        // what 10 is a successful authorized login and what 11 a failed one; other what values or
        // payload types are ignored.
        if (msg.obj != null) {
            int what = msg.what;
            if (what == 10) {
                if (msg.obj instanceof AuthorizedLoginRequest) {
                    EventReporter.report("Light_GAME",
                            "quick_share_douyin_auth",
                            "douyin_auth_result",
                            "success");

                    AppLogger.info("MVPreviewFragment", "抖音登录成功！");
                    // Stores the Douyin user, then confirmShare runs again; with the scopes now
                    // present, it checks the network and finishes with success.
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
                // A failed login only shows the server message, and the preview stays open.
                ToastUtils.show(getActivity(), request.errorMessage);
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.report("Light_GAME",
                        "click_button",
                        "share_button_record_preview_window");
                confirmShare();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelShare();
            }
        });

        // Touches on the surface container go to the double-tap detector, which pauses playback.
        surfaceLayout.setOnTouchListener(new DoubleTapTouchListener());
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes through startPlayback, which also restarts the progress chain, only when
                // mvEditor.isReady() returns false.
                if (!mvEditor.isReady()) {
                    startPlayback();
                }
            }
        });

        // Runs after the views exist, because setupPlayer binds the editor to surfaceView and its
        // callbacks update shareButton, loadingLayout, playButton and progressBar.
        setupPlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        int orientation = this.getResources().getConfiguration().orientation;

        if (args != null) {
            int type       = args.getInt("type");
            videoPaths =  args.getStringArray("paths");
        }
        // window_show is reported on every onCreate, with no config_change check.
        EventReporter.report("Light_GAME",
                "window_show",
                "record_screen_preview_window");

        this.mvEditor = MvEditor.getInstance();
        // Audio focus is held from creation until onDestroy releases it.
        requestAudioFocus();
        this.progressHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 585) {
                    MvPreviewFragment.this.updatePlayProgress();
                    // Each update posts the next one a second later, so the chain continues until
                    // message 585 is removed.
                    MvPreviewFragment.this.progressHandler.sendEmptyMessageDelayed(585, 1000L);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Back behaves like the close button: it sends the cancel result, finishes the Activity
        // and reports the press as handled.
        cancelShare();
        return true;
    }

    private class DoubleTapTouchListener implements View.OnTouchListener {
        /**
         * The detector is built with getActivity() when this listener is created in onViewCreated,
         * while the fragment is attached.
         */
        private GestureDetector gestureDetector = new GestureDetector(MvPreviewFragment.this.getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double-tap pauses only a ready editor and shows the play button, leaving
                // paused false so onResume does not restart playback.
                if (MvPreviewFragment.this.mvEditor.isReady()) {
                    MvPreviewFragment.this.stopPlayback(true);
                }
                return true;
            }
        });

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent motionEvent) {
            this.gestureDetector.onTouchEvent(motionEvent);
            // Consuming every event, including ACTION_DOWN, lets the detector receive the full
            // gesture sequence it needs to see a double-tap.
            return true;
        }
    }
}

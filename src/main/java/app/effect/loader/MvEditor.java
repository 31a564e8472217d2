/*
 * Drives one shared video editor through preview processing, export and a share session. init()
 * creates the editor on a surface and sets the cache directory. loadMvTemplates() stores the media
 * arrays, loads local effects and, on success, registers an info listener and starts preprocessing
 * on a worker thread. That thread posts message 629 to the main-looper AuthHandler, so
 * checkEditorStatus() runs on the main thread. exportVideo() writes an MP4 under the cache
 * directory, and sharing goes to a lazily created DouyinShare that releaseShare() discards.
 */
package app.effect.loader;

import android.app.Activity;
import android.media.projection.MediaProjection;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.ss.android.ttve.model.MVInfoBean;
import com.ss.android.vesdk.VEListener;
import com.ss.android.vesdk.VEVideoEncodeSettings;
import com.ss.android.vesdk.e_2;
import com.ss.android.vesdk.g_2;
import com.ss.android.vesdk.s;

import app.log.AppLogger;
import app.model.Effect;
import login.util.EventReporter;
import f.g.b.f.e.listener.PublishCallback;
import f.g.b.f.e.share.ShareRequest;
import sdk.util.AuthHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class MvEditor implements AuthHandler.LoginView {
    public static final String TAG;

    static {
        TAG = "H";
    }

    /**
     * Null until init() and again after release(); getDuration, getCurrentPosition, isReady, pause
     * and resume use it unchecked, so they need init() first.
     */
    g_2 veEditor;
    /**
     * Set as a side effect inside init(); exportVideo builds its output path from it.
     */
    String cacheDir;
    /**
     * Stored by loadMvTemplates and passed with mediaTypes to the preprocessing call on the worker
     * thread.
     */
    String[] videoPaths;
    String[] mediaTypes;
    private static MvEditor instance;
    private DouyinShare shareHelper;
    /**
     * Bound to the main looper, so messages from the preprocessing thread are handled on the main
     * thread in handleMessage.
     */
    private AuthHandler handler = new AuthHandler(Looper.getMainLooper(), this);
    private EffectConfig recorder = new EffectConfig();
    private String outputPath;
    private boolean exporting;
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    private VEListener.g_2 progressListener;

    private MvEditor() {
    }

    /**
     * Reads the field once into a local before the null check and call; runs on the caller's
     * thread, which from runPreprocess is the worker thread.
     */
    private void reportError(int errorCode) {
        ErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(errorCode, "MV 预览失败,错误码:" + errorCode);
        }
    }

    private void runPreprocess(final List<Effect> list) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The first effect's path is the root, so the list must be non-empty;
                // setupAndProcess rejects only null.
                String rootPath = list.get(0).getPath();
                // Any non-zero result is passed on as the error code.
                int result = veEditor.a(rootPath, videoPaths, mediaTypes);
                if (result != 0) {
                    reportError(result);
                } else {
                    // Continue on the main thread via handleMessage
                    handler.sendEmptyMessage(629);
                }
            }
        }.start();
    }

    private void setupAndProcess(final List<Effect> list) {
        // A null list, or no editor because init() has not run, gives code -202 and no processing.
        if (list == null || veEditor == null) {
            if (errorListener != null)
                errorListener.onError(-202, "系统错误，请稍后再试");
            return;
        }

        // Type 4098 calls the completion listener and 4116 the progress listener; other types are
        // only logged.
        veEditor.a(new e_2() {
            @Override
            public void a(int type, int ext, float value, String msg) {
                AppLogger.debug(TAG, "i=" + type + ",i1=" + ext + ",v=" + value + ",s=" + msg);
                if (type == 4098) {
                    if (completionListener != null)
                        completionListener.onComplete();
                } else if (type == 4116) {
                    if (progressListener != null) {
                        progressListener.a();
                    }
                }
            }
        });

        runPreprocess(list);
    }

    /**
     * Double-checked creation under the class lock; every caller shares this one instance.
     */
    public static MvEditor getInstance() {
        if (instance == null) {
            synchronized (MvEditor.class) {
                if (instance == null) {
                    instance = new MvEditor();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the main thread after preprocessing; i() is called only if j() returned 0, and the
     * first non-zero code is reported.
     */
    private void checkEditorStatus() {
        if (veEditor == null) return;

        int error = veEditor.j();
        if (error != 0) {
            reportError(error);
            return;
        }

        error = veEditor.i();
        if (error != 0) {
            reportError(error);
        }
    }

    public void release() {
        if (veEditor == null) return;

        // Calls l() then a() before dropping the reference; later calls return at once.
        veEditor.l();
        veEditor.a();
        veEditor = null;
    }

    public void init(Activity activity, SurfaceView surfaceView) {
        new WeakReference<>(activity);
        // The app's external files directory becomes cacheDir; effect_cache under it holds the
        // editor's files and exported videos.
        s.a(activity, cacheDir = activity.getExternalFilesDir(null).getAbsolutePath());
        File file = new File(cacheDir, "effect_cache");
        file.mkdirs();
        veEditor = new g_2(file.getAbsolutePath(), surfaceView);
    }

    public void loadMvTemplates(Activity activity, final String[] videoPaths,
                                final String[] mediaTypes) {
        // A null activity is logged and reported as a failed edit, and nothing is stored.
        if (activity == null) {
            AppLogger.error(TAG, "Context is null!");
            EventReporter.reportActionParam("Light_GAME", "mv_editing_reslut",
                    "mv_editing_reslut_status", "fail");
            return;
        }

        // Stored before loading because the worker thread reads them once effects arrive.
        this.videoPaths = videoPaths;
        this.mediaTypes = mediaTypes;

        EffectsLoader loader = EffectsLoader.create(activity);
        loader.loadLocal(new EffectsLoader.Listener() {
            @Override
            public void onLoaded(List<Effect> list, boolean preset) {
                // Success continues in setupAndProcess; failure reports -4004 when an error
                // listener is set.
                setupAndProcess(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                AppLogger.debug(TAG, "预览 MV 时模板下载失败");
                if (errorListener != null)
                    errorListener.onError(-4004, "没有MV资源包");
            }
        });
    }

    public void startRecording(MediaProjection projection) {
        recorder.setMediaProjection(projection);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what == 629, sent by runPreprocess, is acted on.
        if (msg.what == 629) {
            checkEditorStatus();
        }
    }

    public void setProgressListener(VEListener.g_2 listener) {
        this.progressListener = listener;
    }

    /**
     * Synchronized so concurrent calls share one helper, bound to the first request's activity and
     * reused until releaseShare().
     */
    public synchronized void initShare(PublishCallback publishCallback, ShareRequest request) {
        if (shareHelper == null) {
            shareHelper = new DouyinShare(request.activity);
        }
        shareHelper.share(publishCallback, request);
    }

    public void exportVideo(final ExportListener listener) {
        if (veEditor == null) return;

        // The same h() call that pause() makes runs before the MV info is read; its width and
        // height size the encode settings.
        veEditor.h();
        MVInfoBean mvInfo = veEditor.d();
        AppLogger.debug(TAG, " width:" + mvInfo.width + "  height:" + mvInfo.height + " fps:" + mvInfo.fps);
        VEVideoEncodeSettings.c_2 builder = new VEVideoEncodeSettings.c_2(2);
        builder.a(true);
        builder.a(mvInfo.width, mvInfo.height);
        VEVideoEncodeSettings settings = builder.a();
        outputPath = null;
        // Whole seconds name the file: currentTimeMillis 12345678 gives game_mv_12345.mp4, so two
        // exports in one second target the same file.
        outputPath = cacheDir + "/effect_cache/" + "game_mv_" + System.currentTimeMillis() / 1000 + ".mp4";
        // Failure and success both send the result event, call a() on the editor and clear
        // exporting; progress is only forwarded.
        veEditor.a(outputPath, null, settings, new VEListener.b_2() {
            @Override
            public void a(int errorCode, int ext, float value, String msg) {
                listener.onFailure(msg);
                EventReporter.reportActionParam("Light_GAME", "mv_editing_reslut",
                        "mv_editing_reslut_status", "fail");
                veEditor.a();
                exporting = false;
            }

            @Override
            public void a() {
                listener.onSuccess(outputPath);
                EventReporter.reportActionParam("Light_GAME", "mv_editing_reslut",
                        "mv_editing_reslut_status", "success");
                veEditor.a();
                exporting = false;
            }

            @Override
            public void a(float progress) {
                listener.onProgress(progress);
            }
        });
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public int getDuration() {
        return veEditor.b();
    }

    public PublishCallback getShareCallback() {
        // Both share getters return null when no share session exists.
        return shareHelper == null
                ? null
                : shareHelper.getShareCallback();
    }

    public ShareRequest getShareData() {
        return shareHelper == null
                ? null
                : shareHelper.getShareData();
    }

    public int getCurrentPosition() {
        return veEditor.c();
    }

    public AuthHandler getRecorderHandler() {
        if (recorder != null) {
            return recorder.getHandler();
        } else return null;
    }

    public boolean isReady() {
        // Ready means PREPARED or STARTED.
        g_2.l status = veEditor.e();
        return status == g_2.l.PREPARED
                || status == g_2.l.STARTED;
    }

    public void pause() {
        g_2.l status = veEditor.e();
        // pause acts only in PREPARED, STARTED or SEEKING, and resume only in PAUSED or COMPLETED;
        // other states are left as they are.
        if (status == g_2.l.PREPARED
                || status == g_2.l.STARTED
                || status == g_2.l.SEEKING) {
            veEditor.h();
        }
    }

    public void resume() {
        g_2.l status = veEditor.e();
        if (status == g_2.l.PAUSED
                || status == g_2.l.COMPLETED) {
            veEditor.i();
        }
    }

    /**
     * Also reached from DouyinShare.onShareSuccess; clearing the field makes the next initShare
     * create a fresh helper.
     */
    public void releaseShare() {
        if (shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
        }
    }

    public interface CompletionListener {
        void onComplete();
    }

    public interface ExportListener {
        void onSuccess(String output);

        void onProgress(float progress);

        void onFailure(String reason);
    }

    public interface ErrorListener {
        void onError(int code, String reason);
    }
}

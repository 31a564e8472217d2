/*
 * Singleton entry point for the verification flow. init must succeed once before verify does
 * anything; it stores the config, starts the shared executor and initialises a VerifyRunner in the
 * background. verify hands a ShowDialogTask to the executor, which fetches the url off the UI
 * thread and then posts PostShowTask, which calls showDialog. The current dialog and its listener
 * are shared with those tasks, and a dismissed dialog is moved to lastDialog until clearLastDialog
 * releases it.
 */
package app.verify;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;
import app.verify.runner.VerifyRunner;

public class TuringVerifier {

    private static class InstanceHolder {
        private static TuringVerifier instance = new TuringVerifier();
    }

    VerifyDialog dialog;
    VerifyListener listener;
    private TaskExecutor executor;
    VerifyRunner verifier;
    private VerifyConfig config;
    private boolean initialized = false;

    private TuringVerifier() {
    }

    final void showDialog(Activity activity, int type, VerifyListener listener, String url) {
        VerifyStats.onShowStart();
        this.listener = listener;
        dialog = new VerifyDialog(activity, type, config.getDialogConfig(), url, listener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only the dialog still recorded as current is moved to lastDialog; a dismiss from
                // a dialog already replaced by a newer request leaves the newer one in place.
                if(dialog.equals(TuringVerifier.this.dialog)){
                    lastDialog = TuringVerifier.this.dialog;
                    TuringVerifier.this.dialog = null;
                }
            }
        });
        dialog.show();
        VerifyStats.onDialogShown(type);
    }

    private boolean isConfigValid(VerifyConfig config) {
        return config != null && config.getContext() != null;
    }

    public static TuringVerifier getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Synchronized so concurrent callers cannot initialise twice; a repeat call returns this
     * unchanged, while an invalid config returns null and leaves the verifier uninitialised, so a
     * later call can retry.
     */
    public synchronized TuringVerifier init(final VerifyConfig config) {
        if (initialized) {
            return this;
        }

        long start = System.currentTimeMillis();
        if (!isConfigValid(config)) {
            return null;
        }

        this.config = config;
        executor = TaskExecutor.getInstance();
        executor.start();
        VerifyStats.setConfig(config);

        verifier = new VerifyRunner(config);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                verifier.init(config.getContext());
            }
        });
        initialized = true;

        VerifyStats.reportInitDuration(System.currentTimeMillis() - start);
        return this;
    }

    public VerifyConfig getConfig() {
        return this.config;
    }

    public void verify(final Activity activity, final int type, final VerifyListener listener) {
        VerifyLog.info("BdTuring", "BdTuring showVerifyDialog");
        if (!initialized || listener == null) {
            return;
        }

        VerifyStats.reportVerifyStart(config.getAppId(), config.getChannel(), config.getAppVersion());

        // Devices below API 17 get a toast and error 999 instead of a dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Toast.makeText(activity, "系统版本过低，请升级系统版本", Toast.LENGTH_LONG).show();
            listener.onError(999);
            VerifyStats.reportLowSystemVersion(type, Build.VERSION.SDK_INT);
            return;
        }

        executor.execute(new ShowDialogTask(this, activity, type, listener));
    }

    private VerifyDialog lastDialog;

    void clearLastDialog(VerifyDialog dialog){
        if(lastDialog == dialog){
            lastDialog = null;
        }
    }

    VerifyDialog getCurrentDialog(){
        // Falls back to the last dismissed dialog until clearLastDialog releases it.
        return dialog != null ? dialog : lastDialog;
    }

    void stopVerify(){
        if(null != verifier) {
            verifier.cancel();
        }
    }
}

package app.verify;

import android.app.Activity;

/**
 * Runs on the executor: fetches the verify url, then shows the dialog on the UI thread.
 */
class ShowDialogTask implements Runnable {
    final TuringVerifier turing;
    final Activity activity;
    final int type;
    final VerifyListener listener;

    ShowDialogTask(TuringVerifier turing, Activity activity, int type, VerifyListener listener) {
        this.turing = turing;
        this.activity = activity;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void run() {
        String url = turing.verifier.fetchVerifyUrl(activity, type);
        // The url fetch runs off the UI thread; if the activity finished meanwhile, no dialog is
        // shown and no callback fires.
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new PostShowTask(this, url));
    }
}

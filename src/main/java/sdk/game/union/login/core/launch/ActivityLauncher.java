/*
 * Closes SDK activities with close and starts them through Builder. A Builder wraps a context,
 * collects the target class, extras and request code into one Intent, and start launches that
 * Intent.
 */
package sdk.game.union.login.core.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

/**
 * Starts the SDK's activities and closes them.
 */
public class ActivityLauncher {

    /**
     * Closes the activity; the keyboard is hidden first when asked.
     */
    public static void close(Activity activity, boolean hideKeyboard, boolean finish) {
        if (activity == null) return;
        // The keyboard is hidden through the focused view's window token; with no focused view the
        // step is skipped.
        if (hideKeyboard && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
        // With finish false only the keyboard step runs, and the activity stays open.
        if (finish) {
            activity.finish();
        }
    }

    /**
     * An Activity gets its result under the request code; any other context starts the activity
     * in a new task, without a result.
     */
    public static class Builder {
        private final Context context;
        /**
         * One Intent collects every call's data; calling start again sends it again with all
         * earlier extras.
         */
        private final Intent intent = new Intent();
        /**
         * Stays 0 unless requestCode is called, and is only used when the context is an Activity.
         */
        private int requestCode;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder from(Activity activity) {
            return new Builder(activity);
        }

        /**
         * Both factories keep the context as given; start checks its runtime type, so an Activity
         * passed here still gets a result.
         */
        public static Builder from(Context context) {
            return new Builder(context);
        }

        public Builder target(Class<? extends Activity> cls) {
            intent.setClass(context, cls);
            return this;
        }

        public Builder putExtra(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, boolean value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, Parcelable value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, ArrayList<? extends Parcelable> value) {
            intent.putParcelableArrayListExtra(key, value);
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Null extras are skipped; keys already set are replaced by the bundle's values.
         */
        public Builder withExtras(Bundle extras) {
            if (extras != null) {
                intent.putExtras(extras);
            }
            return this;
        }

        public void start() {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                // Android requires the new-task flag to start an activity from a context that is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}

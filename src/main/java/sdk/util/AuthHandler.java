package sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands each message to its view. The view is held weakly, so a handler that outlives its screen
 * drops the messages that arrive after the screen is gone.
 */
public class AuthHandler extends Handler {

    private final WeakReference<LoginView> viewRef;

    /**
     * Runs on the creating thread's looper, or on the main looper when that thread has none.
     */
    public AuthHandler(LoginView view) {
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), view);
    }

    public AuthHandler(Looper looper, LoginView view) {
        super(looper);
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        LoginView view = viewRef.get();
        if (view != null) {
            view.handleMessage(msg);
        }
    }

    public interface LoginView {
        void handleMessage(Message msg);
    }

    public interface Listener extends LoginView {
        boolean isReleaseMode();
    }
}

package union.game.sdk.account.login.report;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down the seconds until a code may be sent again, once a second on the main thread. The
 * listener gets the seconds left; at 0 or below the count is over and stops.
 */
public class CountDownTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TickListener listener;
    private long startMillis;
    private int retrySeconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = retrySeconds - (System.currentTimeMillis() - startMillis) / 1000;
            listener.onTick(left);
            if (left > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * A count of retrySeconds from startMillis; it ticks once resumed or started.
     */
    public CountDownTimer(long startMillis, int retrySeconds, TickListener listener) {
        this.startMillis = startMillis;
        this.retrySeconds = retrySeconds;
        this.listener = listener;
    }

    public void start(long nowMillis, int retrySeconds) {
        this.startMillis = nowMillis;
        this.retrySeconds = retrySeconds;
        resume();
    }

    public void pause() {
        handler.removeCallbacks(tick);
    }

    public void resume() {
        handler.removeCallbacks(tick);
        tick.run();
    }

    public interface TickListener {
        void onTick(long secondsLeft);
    }
}

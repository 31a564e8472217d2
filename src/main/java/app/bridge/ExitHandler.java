package app.bridge;

import android.app.Activity;

/**
 * Ends the game: Unity's exitGame finishes the game's activity.
 */
public class ExitHandler extends BaseHandler {
    private final Activity activity;

    private ExitHandler(Activity activity) {
        this.activity = activity;
    }

    public static void register(Activity activity) {
        instance = new ExitHandler(activity);
    }

    @Override
    public void execute() {
        activity.finish();
    }
}

package fenvifen.union.sdk.feature.mv.task;

import android.app.Activity;

import java.util.ArrayList;

/**
 * One MV publish: the game's activity that asked for it, and the exported video once it is made.
 */
public class MvTask {
    public final Activity activity;
    public final ArrayList<String> mediaPaths = new ArrayList<>();

    public MvTask(Activity activity) {
        this.activity = activity;
    }
}

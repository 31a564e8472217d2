package sdk.game.union.base.util;

import android.app.Activity;

import sdk.util.ActivityUtils;

public class OrientationUtils {

    /**
     * Window set-up of a portrait screen, before its content is set: no title bar.
     */
    public static void applyPortrait(Activity activity) {
        ActivityUtils.prepare(activity);
    }
}

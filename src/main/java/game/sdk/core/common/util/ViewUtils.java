/*
 * Shows or hides each given view; hide uses GONE, so hidden views take no layout space.
 */
package game.sdk.core.common.util;

import android.view.View;

public class ViewUtils {

    public static void show(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }
}

/*
 * Converts dp to rounded pixels using a density cached on first call; for example, 10 dp at 2.75
 * gives 28.
 */
package sdk.util;

import android.content.Context;

public class DensityUtils {

    private static float density;

    public static int dpToPx(Context context, float dp) {
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dp * density + 0.5f);
    }

}

package login.util;

import android.content.Context;

import sdk.util.ContextUtils;
import sdk.util.ResourceUtils;

/**
 * Picks the night variant of a resource: the one named like it with "_night" after the name.
 */
public class ThemeResolver {

    /**
     * The night variant when night is true and one exists, else resId itself.
     */
    public static int resolve(int resId, boolean night) {
        if (!night) {
            return resId;
        }
        Context context = ContextUtils.getContext();
        String type = context.getResources().getResourceTypeName(resId);
        String name = context.getResources().getResourceEntryName(resId);
        int nightId = ResourceUtils.getInstance().getIdentifier(type, name + "_night");
        return nightId != 0 ? nightId : resId;
    }
}

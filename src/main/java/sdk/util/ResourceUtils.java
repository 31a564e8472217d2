package sdk.util;

import android.content.Context;

/**
 * Looks up resource ids by type and name in the app's own package. getResId, getId and
 * getResourceId are other names of getIdentifier. A name that does not exist gives 0.
 */
public class ResourceUtils {

    private static final ResourceUtils INSTANCE = new ResourceUtils();

    public static ResourceUtils getInstance() {
        return INSTANCE;
    }

    public int getIdentifier(String type, String name) {
        Context context = ContextUtils.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getResId(String type, String name) {
        return getIdentifier(type, name);
    }

    public int getId(String type, String name) {
        return getIdentifier(type, name);
    }

    public int getResourceId(String type, String name) {
        return getIdentifier(type, name);
    }

    public int getLayoutId(String name) {
        return getIdentifier("layout", name);
    }

    public String getString(String name) {
        return ContextUtils.getContext().getString(getIdentifier("string", name));
    }
}

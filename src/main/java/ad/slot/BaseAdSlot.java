/*
 * Holds the request settings for an ad slot as public mutable fields. Subclasses preset the image
 * size and ad type, and callers fill in the context and code id.
 */
package ad.slot;

import android.content.Context;

public class BaseAdSlot {

    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The declaration order differs from the numeric values, so use getValue rather than ordinal;
     * for example, getValue gives 7 for TYPE_REWARD_VIDEO although that constant is declared last.
     */
    public enum AdType {
        TYPE_BANNER(1),
        TYPE_SPLASH(3),
        TYPE_FULL_SCREEN_VIDEO(8),
        TYPE_REWARD_VIDEO(7);

        int value;

        AdType (int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public Context context;
    public String codeId;
    public AdType adType;
    public Size imageSize;

    /**
     * Defaults that apply unless a caller overwrites them: autoplay on, deep links supported, one
     * ad per request.
     */
    public boolean autoPlay = true;
    public boolean supportDeepLink = true;
    public int adCount = 1;
    public int orientation = 2;

}

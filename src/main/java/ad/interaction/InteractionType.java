package ad.interaction;

import com.bytedance.sdk.openadsdk.TTAdConstant;

/**
 * What tapping a native ad does: open a browser, open a landing page, download an app or dial a
 * number.
 */
public enum InteractionType {
    BROWSER, LANDING_PAGE, DOWNLOAD, DIAL, UNKNOWN;

    /** The type of the ad SDK's interaction code; UNKNOWN for any other code. */
    public static InteractionType fromType(int type) {
        switch (type) {
            case TTAdConstant.INTERACTION_TYPE_BROWSER:
                return BROWSER;
            case TTAdConstant.INTERACTION_TYPE_LANDING_PAGE:
                return LANDING_PAGE;
            case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:
                return DOWNLOAD;
            case TTAdConstant.INTERACTION_TYPE_DIAL:
                return DIAL;
            default:
                return UNKNOWN;
        }
    }
}

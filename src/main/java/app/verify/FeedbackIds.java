/*
 * Re-exports the feedback view identifiers from ads.sdk.ViewIds as constants in the app.verify
 * package.
 */
package app.verify;

import ads.sdk.ViewIds;

public final class FeedbackIds {
    public static final int btn_feedback = ViewIds.btn_feedback;
    public static final int btn_feedback_close = ViewIds.btn_feedback_close;
    public static final int text_feedback_content = ViewIds.text_feedback_content;
    public static final int view_feedback = ViewIds.view_feedback;
}

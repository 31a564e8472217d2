/*
 * Mirrors the feedback string identifiers from ads.sdk.StringIds as constants in the app.verify
 * package.
 */
package app.verify;

import ads.sdk.StringIds;

public final class FeedbackTextIds {

    public static final int feedback_text_btn = StringIds.feedback_text_btn;
    public static final int feedback_text_content = StringIds.feedback_text_content;
    public static final int feedback_text_title = StringIds.feedback_text_title;

}

/*
 * View ids for the feedback view. Each value must match its entry in public.xml.
 */
package ads.sdk;

/** View resource ids (pinned in res/values/public.xml). */
public final class ViewIds {
    public static final int btn_feedback = 2131230721;
    public static final int btn_feedback_close = 2131230722;
    public static final int text_feedback_content = 2131230723;
    public static final int view_feedback = 2131230724;
}

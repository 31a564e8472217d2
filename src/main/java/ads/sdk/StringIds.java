package ads.sdk;

/** String resource ids (pinned in res/values/public.xml). */
public final class StringIds {
    public static final int feedback_text_btn = 2131689473;
    public static final int feedback_text_content = 2131689474;
    public static final int feedback_text_title = 2131689475;
}

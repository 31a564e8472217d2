/*
 * Style ids for the card and dialog styles. Each value must match its public.xml entry.
 */
package ads.sdk;

/** Style resource ids (pinned in res/values/public.xml). */
public final class Styles {
    public static final int Base_CardView = 2131755009;
    public static final int CardView = 2131755010;
    public static final int CardView_Dark = 2131755011;
    public static final int CardView_Light = 2131755012;
    public static final int DialogTheme = 2131755013;
}

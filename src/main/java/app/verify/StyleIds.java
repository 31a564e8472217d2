/*
 * Re-exports the card view styles and the dialog theme from ads.sdk.Styles as constants in the
 * app.verify package.
 */
package app.verify;

import ads.sdk.Styles;

public final class StyleIds {
    public static final int Base_CardView = Styles.Base_CardView;
    public static final int CardView = Styles.CardView;
    public static final int CardView_Dark = Styles.CardView_Dark;
    public static final int CardView_Light = Styles.CardView_Light;

    public static final int DialogTheme = Styles.DialogTheme;
}

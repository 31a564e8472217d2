/*
 * Base activity that finds a shared title bar, night overlay and swipe overlay by resource name
 * and themes them for day or night. onCreate adds window flags, prepares the activity, sets the
 * subclass layout, loads AppData and runs initViews. onResume compares AppData's night flag with
 * the cached one and reruns updateTheme only when it changes. The title-bar mode chosen in
 * initViews decides whether updateTheme does nothing, toggles the overlay, or recolors the root,
 * title bar, title and buttons. Subclasses override the protected hooks to change the layout,
 * flags, colors, mode and swipe behavior.
 */
package ui.base;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import sdk.util.ActivityUtils;
import sdk.util.ResourceUtils;
import sdk.util.ToastUtils;
import com.sdk.core.module.common.activity.BaseActivity;
import com.sdk.core.module.common.widget.swipe.SwipeOverlayLayout;

import app.login.data.AppData;

public class BaseTitleBarActivity extends BaseActivity {

    protected View titleBar;
    protected ProgressBar progressBar;
    protected TextView backButton;
    protected TextView titleText;
    protected TextView rightText;

    protected View rootView;
    protected View nightOverlay;
    /**
     * Assigned in onCreate and read for the night-mode flag and for the login and logout
     * availability checks in updateTheme.
     */
    protected AppData config;
    protected SwipeOverlayLayout swipeOverlay;

    /**
     * Normalized by initViews to 0, 1 or 2, and read by updateTheme to pick how much theming to
     * apply.
     */
    protected int barMode;
    /**
     * Cached theme state. Because it starts false, the first resume calls updateTheme only if
     * AppData reports night mode.
     */
    protected boolean nightMode = false;

    /**
     * The returned flags go to addFlags before super.onCreate; 0 adds none.
     */
    protected int getWindowFlags() {
        return 0;
    }

    protected int getDefaultBgColor() {
        return ResourceUtils.getInstance().getIdentifier("color", "default_window_bg");
    }

    // Subclasses supply the content layout.
    protected int getContentLayout() {
        // A subclass that does not override this fails in onCreate with a NullPointerException
        // before any view is set.
        throw null;
    }

    protected int getNightBgColor() {
        return ResourceUtils.getInstance().getIdentifier("color", "default_window_bg_night");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(getWindowFlags());

        ActivityUtils.prepare(this);

        super.onCreate(savedInstanceState);

        setContentView(getContentLayout());

        // config must be set before the first onResume, because checkNightMode reads it there.
        config = AppData.getInstance();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a night-mode change made while this activity was in the
        // background is applied when the user returns.
        checkNightMode();
    }

    protected int getTitleBarMode() {
        return 0;
    }

    protected void initViews() {
        // Mode 1: no theming, mode 2: night overlay only, anything else falls back to 0 (full title bar theming).
        barMode = getTitleBarMode();
        if (barMode != 1 && barMode != 2) {
            barMode = 0;
        }

        rootView = findViewById(ResourceUtils.getInstance().getIdentifier("id", "root_view"));
        titleBar = findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_title_bar"));
        nightOverlay = findViewById(ResourceUtils.getInstance().getIdentifier("id", "night_mode_overlay"));
        // Child views are looked up only inside the title bar. Without one, backButton, rightText,
        // titleText and progressBar stay null, and later code checks each for null.
        if (titleBar != null) {
            backButton = titleBar.findViewById(ResourceUtils.getInstance().getIdentifier("id", "back"));
            rightText = titleBar.findViewById(ResourceUtils.getInstance().getIdentifier("id", "right_text"));
            titleText = titleBar.findViewById(ResourceUtils.getInstance().getIdentifier("id", "title"));
            progressBar = titleBar.findViewById(ResourceUtils.getInstance().getIdentifier("id", "right_progress"));
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick();
                }
            });
        }

        View overlayView = findViewById(ResourceUtils.getInstance().getIdentifier("id", "swipe_overlay"));
        // The instanceof check leaves swipeOverlay null when the id is missing or names another
        // kind of view.
        if (overlayView instanceof SwipeOverlayLayout) {
            swipeOverlay = (SwipeOverlayLayout) overlayView;
        }

        if (isSwipeEnabled() && swipeOverlay != null) {
            swipeOverlay.setOnSwipeListener(new SwipeOverlayLayout.OnSwipeListener() {
            });
        }
    }

    /**
     * The title bar's back button routes here; by default it behaves like the system back key
     * through onBackPressed.
     */
    protected void onBackClick() {
        onBackPressed();
    }

    /**
     * Chooses resources from the cached nightMode flag, which checkNightMode updates before
     * calling this. Mode 0 looks up every resource id by name for the current mode and applies
     * each one to the views that exist.
     */
    protected void updateTheme() {
        if (barMode == 1) {
            return;
        } else if (barMode == 2) {
            if (nightOverlay != null) {
                if (nightMode) {
                    nightOverlay.setVisibility(View.VISIBLE);
                } else {
                    nightOverlay.setVisibility(View.GONE);
                }
            }
            return;
        }

        Resources rs = getResources();

        boolean isNightMode = nightMode;

        int rootViewBgResId = isNightMode ? getNightBgColor() : getDefaultBgColor();
        // With nightMode true, each resource name takes its night variant; for example,
        // bg_titlebar becomes bg_titlebar_night.
        int titleBarBgResId = ResourceUtils.getInstance().getIdentifier("drawable", isNightMode ? "bg_titlebar_night" : "bg_titlebar");

        int titleTextColorResId = ResourceUtils.getInstance().getIdentifier("color", isNightMode ? "title_text_color_night" : "title_text_color");

        int btnNightBgId = ResourceUtils.getInstance().getIdentifier("drawable", isNightMode ? "btn_common_night" : "btn_common");
        int btnNightTextColorId = ResourceUtils.getInstance().getIdentifier("color", isNightMode ? "btn_common_text_night" : "btn_common_text");
        int btnNightBgIconId = ResourceUtils.getInstance().getIdentifier("drawable", isNightMode ? "btn_back_night" : "btn_back");
        // The color state list is resolved once and shared by the back button and the right text.
        ColorStateList btnNightTextColorStateList = rs.getColorStateList(btnNightTextColorId);

        if (rootView != null) {
            rootView.setBackgroundResource(rootViewBgResId);
        }

        if (titleText != null) {
            titleText.setTextColor(rs.getColor(titleTextColorResId));
        }

        if (titleBar != null) {
            titleBar.setBackgroundResource(titleBarBgResId);
        }

        if (backButton != null) {
            // The back button's background depends on isLoginAvailable and its left icon on
            // isLogoutAvailable, while its text color is always applied.
            if (config.isLoginAvailable()) {
                ToastUtils.setBackground(backButton, btnNightBgId);
            }
            backButton.setTextColor(btnNightTextColorStateList);
            if (config.isLogoutAvailable()) {
                backButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                backButton.setCompoundDrawablesWithIntrinsicBounds(btnNightBgIconId, 0, 0, 0);
            }
        }

        if (rightText != null) {
            ToastUtils.setBackground(rightText, btnNightBgId);
            rightText.setTextColor(btnNightTextColorStateList);
        }
    }

    protected void checkNightMode() {
        boolean isNightMode = config.isNightMode();
        // Re-theming happens only when the flag changes, so an unchanged mode costs one AppData
        // read per resume.
        if (nightMode != isNightMode) {
            nightMode = isNightMode;
            updateTheme();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // This override does not call super, so without a title text view the call has no visible
        // effect.
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Defaults to true; a subclass returns false to skip registering the swipe listener in
     * initViews.
     */
    protected boolean isSwipeEnabled() {
        return true;
    }

}

/*
 * Provides the shared base for the login screens. onCreateView inflates a common container, places
 * the subclass's content layout inside it, and stores it as rootLayout. It then wires the close,
 * back, user-agreement and privacy views by resource name and calls updateTheme. Clicks pass
 * through a 500 ms debounce in onClick before handleClick routes them. Results leave either
 * through finishWithError, which hands an Intent to GameSdk, or through finishWithResult, which
 * sets the activity result and finishes. While the fragment is hidden, its root view is detached
 * from its parent and later put back at the same index.
 */
package login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ss.union.sdk.base.view.BaseContainerLayout;
import com.ss.union.sdk.views.KeyboardUtils;

import app.ui.view.ViewWrapper;
import sdk.api.ApiUrls;
import login.util.EventReporter;
import sdk.util.AuthCallback;
import sdk.util.ResourceUtils;
import ads.sdk.GameSdk;

public abstract class BaseLoginFragment extends BaseMobileFragment implements AuthCallback.Listener,
        View.OnClickListener {

    protected View rootLayout;
    protected View closeButton;
    protected View baseBackButton;
    protected TextView userAgreementText;
    protected TextView privacyText;
    /**
     * Filled by onHiddenChanged when the fragment is hidden, and read when it is shown again to
     * reattach rootLayout.
     */
    ViewPlaceholder savedPlaceholder;

    /**
     * Starts at construction time, so a click less than 500 ms after the fragment object is
     * created is dropped by onClick.
     */
    private long lastClickTime = System.currentTimeMillis();


    /**
     * Empty hook that onCreateView calls last, after the common views are wired, so subclasses can
     * restyle them.
     */
    protected void updateTheme() {
    }

    /**
     * Pops the top back-stack entry only when the activity's back stack has at least one entry.
     */
    protected void popBackStack() {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Name of the layout that BaseContainerLayout.setContentLayout places inside the shared base
     * layout; the common views are looked up after this, inside rootLayout.
     */
    protected abstract String getContentLayoutId();

    /**
     * Must run after rootLayout is assigned, because getViewHelper searches rootLayout; each
     * wrapper gets this fragment as its click listener, so every tap goes through the onClick
     * debounce.
     */
    protected void initCommonViews() {
        ViewWrapper closeWrapper = getViewHelper("lg_btn_close");
        closeWrapper.setOnClickListener(this);
        closeButton = closeWrapper.getView();

        ViewWrapper backWrapper = getViewHelper("lg_btn_back");
        backWrapper.setOnClickListener(this);
        baseBackButton = backWrapper.getView();

        ViewWrapper agreementWrapper = getViewHelper("lg_tv_login_user_agreement");
        agreementWrapper.setOnClickListener(this);
        agreementWrapper.underline();
        userAgreementText = agreementWrapper.getView();

        ViewWrapper privacyWrapper = getViewHelper("lg_tv_login_privacy_policy");
        privacyWrapper.setOnClickListener(this);
        privacyWrapper.underline();
        privacyText = privacyWrapper.getView();


        // The back button shows only when this fragment's tag matches a back-stack entry name, so
        // a screen added without a named entry has nothing to go back to.
        baseBackButton.setVisibility(isFragmentInStack() ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps actionType to the number sent with click events: login is 1, switch is 2, bind is 3,
     * and any other value, null included, falls back to 1.
     */
    private int getActionTypeCode() {
        if (TextUtils.equals(actionType, "action_type_login")) {
            return 1;
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            return 2;
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            return 3;
        }
        return 1;
    }


    private void reportPhonePrivacyClick() {
        EventReporter.report("Light_GAME", "new_click_button", "phone_privacy", 0, getActionTypeCode());
    }

    private void reportUserAgreementClick() {
        EventReporter.report("Light_GAME", "new_click_button", "user_agreement", 0, getActionTypeCode());
    }

    protected abstract void onPrimaryAction();

    protected void onPrimaryPrepare() {
    }

    /**
     * Scans every back-stack entry for a name equal to getTag(); TextUtils.equals treats two nulls
     * as equal, so an untagged fragment matches an entry pushed with a null name.
     */
    protected boolean isFragmentInStack() {
        String name = getTag();

        FragmentManager manager = getActivity().getSupportFragmentManager();
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(i);
            if (TextUtils.equals(name, entry.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The cast requires the root of the base layout resource to be a BaseContainerLayout.
        BaseContainerLayout baseLayout = (BaseContainerLayout) inflater.inflate(
                ResourceUtils.getInstance().getLayoutId("lg_tt_ss_base_layout"), container, false);
        baseLayout.setContentLayout(getContentLayoutId());
        // Assigned before initCommonViews, since every view lookup there searches rootLayout.
        rootLayout = baseLayout;
        initCommonViews();
        updateTheme();
        return baseLayout;
    }

    /**
     * Gives up silently when the activity is gone or finishing; otherwise the result goes to
     * GameSdk.handleActivityResult, and the activity is neither given a result nor finished here.
     */
    protected void finishWithError(int code, String msg, String resultCode) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("result_code", resultCode);
        intent.putExtra("error_code", code);
        intent.putExtra("error_msg", msg);
        GameSdk.getInstance().handleActivityResult(intent);
    }

    /**
     * Always puts -1004 as the error code, sets RESULT_OK and finishes the activity;
     * finishWithLogin and finishWithSwitch differ only in the result code.
     */
    private void finishWithResult(String msg, String resultCode) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("result_code", resultCode);
        intent.putExtra("error_code", -1004);
        intent.putExtra("error_msg", msg);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    protected final void finishWithLogin(String msg) {
        finishWithResult(msg, "login");
    }

    protected final void finishWithSwitch(String msg) {
        finishWithResult(msg, "switch_account");
    }

    protected void reportEvent(String category, String tag) {
        EventReporter.report("Light_GAME", category, tag);
    }

    protected void reportEventWithExtra(String category, String tag, String name) {
        EventReporter.report("Light_GAME", category, tag, name);
    }

    protected void reportEventWithValue(String category, String value, String name, int loginType) {
        EventReporter.report("Light_GAME", category, value, name, loginType);
    }

    @Override
    protected void openWebFragment(String url, String title, int index) {
        Bundle args = new Bundle();
        args.putString("extra_url", url);
        args.putString("extra_title", title);
        args.putInt("index", index);
        Fragment fragment = new BrowserFragment();
        fragment.setArguments(args);
        onChildFragment(fragment);
    }


    /**
     * Searches rootLayout, so this only finds views after onCreateView has run.
     */
    protected <T extends View> T findView(String idName) {
        return findViewByName(rootLayout, idName);
    }

    protected ViewWrapper getViewHelper(String idName) {
        return findViewWrapper(rootLayout, idName);
    }

    protected String getStringRes(String key) {
        return ResourceUtils.getInstance().getString(key);
    }

    /**
     * lastClickTime is updated even when a click is dropped, so a rapid series keeps being
     * ignored: clicks at 0, 300, 700 and 1300 ms run handleClick at 0 and 1300 only, because each
     * gap is measured from the previous click.
     */
    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime > 500) {
            handleClick(v);
        }
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * Hiding detaches rootLayout from its parent and remembers the parent and position; showing
     * again adds it back at that index.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            ViewPlaceholder placeholder = new ViewPlaceholder();
            placeholder.view = rootLayout;
            placeholder.view.getLayoutParams();
            placeholder.parent = (ViewGroup) placeholder.view.getParent();
            // indexOfChild returns 0 when the view is not found, so the view would then be
            // reattached as the first child.
            placeholder.index = ViewPlaceholder.indexOfChild(placeholder.parent, placeholder.view);
            placeholder.parent.removeView(placeholder.view);
            savedPlaceholder = placeholder;
        } else {
            if (savedPlaceholder != null) {
                savedPlaceholder.parent.addView(savedPlaceholder.view, savedPlaceholder.index);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A missing "action_type" argument leaves actionType as an empty string, which
        // getActionTypeCode maps to 1.
        actionType = arguments.getString("action_type", "");
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press; subclasses override this to change that.
        return true;
    }

    /**
     * Tells views apart by identity against the stored fields; a view that matches none of them is
     * ignored.
     */
    public void handleClick(View v) {
        if (v == closeButton) {
            KeyboardUtils.hideKeyboard(getContext());
            onPrimaryPrepare();
            onPrimaryAction();
        } else if (v == userAgreementText) {
            reportUserAgreementClick();
            openWebFragment(ApiUrls.DEAL_URL, getStringRes("tt_ss_user_agreement"), 0);
        } else if (v == privacyText) {
            reportPhonePrivacyClick();
            openWebFragment(ApiUrls.CLAUSE_URL, getStringRes("tt_ss_user_service_term"), 0);
        } else if (v == baseBackButton) {
            KeyboardUtils.hideKeyboard(getContext());
            popBackStack();
        }
    }

    /**
     * Records where rootLayout sat in its parent, so it can be restored after being hidden.
     */
    private static class ViewPlaceholder {
        public View view;
        public ViewGroup parent;
        public int index;

        public static int indexOfChild(ViewGroup parent, View child) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                if (parent.getChildAt(i) == child) {
                    return i;
                }
            }
            return 0;
        }
    }
}

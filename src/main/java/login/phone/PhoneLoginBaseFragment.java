/*
 * Base screen for entering a phone number with an area code, plus buttons for other ways to log
 * in, which subclasses complete through the abstract click methods. initCommonViews finds the
 * views and sends their clicks to handleClick, then initPhoneInput wires the input so that the
 * next and clear buttons follow whether the field holds text. Submitting joins the shown area code
 * and the digits and passes them to the presenter that onCreate creates. The area button hides
 * this fragment and adds AreaSelectFragment, whose callback onAreaSelected shows it again.
 * handleMessage turns login results into analytics events, and most steps report events keyed by
 * actionType.
 */
package login.phone;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ss.union.login.sdk.model.AreaInfo;
import com.ss.union.sdk.views.KeyboardUtils;
import com.ss.union.sdk.views.LGFormattedEditText;

import app.log.AppLogger;
import app.login.data.AppUtil;
import app.ui.view.ViewWrapper;
import login.area.AreaSelectFragment;
import login.area.AreaSelectListener;
import login.fragment.BaseLoginFragment;
import login.request.ApiRequest;
import login.request.AuthorizedLoginRequest;
import login.request.AutoLoginRequest;
import login.request.BindRequest;
import login.request.GuestLoginRequest;
import sdk.util.FragmentUtils;
import sdk.util.ToastUtils;

import java.util.ArrayList;

public abstract class PhoneLoginBaseFragment extends BaseLoginFragment
        implements AreaSelectListener, PhoneLoginView {

    protected TextView phoneAreaView;
    protected LGFormattedEditText phoneInput;
    protected View toutiaoView;
    protected View douyinView;
    protected View visitorView;
    protected View areaSelectView;
    protected View nextButton;
    protected View clearButton;
    /**
     * Created in onCreate and replaceable through setPresenter. submitPhone passes each number to
     * it.
     */
    protected PhoneChangeListener phonePresenter;
    /**
     * True when the keyboard was open as the area selector opened, so that onHiddenChanged reopens
     * the keyboard once when this fragment shows again.
     */
    private boolean pendingKeyboardShow;

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * An actionType outside the three known values reports an empty scene. The reportCloseClick
     * and report*Login methods do the same.
     */
    private void reportReturnClick() {
        String eventScene = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            eventScene = "login_box_click_return_button";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            eventScene = "guest_binding_click_return_button";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            eventScene = "scene_switch_account_click_return_button";
        }
        reportEvent("return_button", eventScene);
    }


    private void reportPhoneNext() {
        // Called from submitPhone together with reportPhoneLogin, so each submit reports both
        // events.
        reportEvent("phone_click_button", "next_step");
    }

    /**
     * Sent from onPrimaryPrepare, before the base class runs its primary close action.
     */
    private void reportCloseClick() {
        String eventValue = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            eventValue = "login_box_close_window";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            eventValue = "guest_binding_close_window";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            eventValue = "scene_switch_account_close_window";
        }
        reportEvent("click_close_button", eventValue);
    }

    /**
     * The report*Login methods only report events. No login request starts here.
     */
    private void reportDouyinLogin() {
        String eventValue = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            eventValue = "login_box_login";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            eventValue = "guest_binding_login";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            eventValue = "scene_switch_account_login";
        }
        // The third argument names the way chosen. All four report*Login methods share the same
        // scene values for actionType.
        reportEventWithExtra("login_other_account", eventValue, "douyin");
    }

    private void reportPhoneLogin() {
        String eventValue = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            eventValue = "login_box_login";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            eventValue = "guest_binding_login";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            eventValue = "scene_switch_account_login";
        }
        reportEventWithExtra("login_other_account", eventValue, "phone");
    }

    private void reportToutiaoLogin() {
        String eventValue = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            eventValue = "login_box_login";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            eventValue = "guest_binding_login";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            eventValue = "scene_switch_account_login";
        }
        reportEventWithExtra("login_other_account", eventValue, "toutiao");
    }

    private void reportGuestLogin() {
        String eventValue = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            eventValue = "login_box_login";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            eventValue = "guest_binding_login";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            eventValue = "scene_switch_account_login";
        }
        reportEventWithExtra("login_other_account", eventValue, "guest");
    }

    /**
     * The order here is the row order in the selector. These four codes are the same ones
     * AreaSelectFragment maps for its event, so none of them reports an empty type.
     */
    private ArrayList<AreaInfo> buildAreaList() {
        ArrayList<AreaInfo> areas = new ArrayList<>();
        areas.add(new AreaInfo(getStringRes("lg_login_area_china"), "+86"));
        areas.add(new AreaInfo(getStringRes("lg_login_area_taiwan"), "+886"));
        areas.add(new AreaInfo(getStringRes("lg_login_area_hongkong"), "+852"));
        areas.add(new AreaInfo(getStringRes("lg_login_area_aomen"), "+853"));
        return areas;
    }

    private void showAreaSelector() {
        // Hides rather than removes this fragment, so its state and input text are still there
        // when onAreaSelected shows it again.
        FragmentUtils.hideFragment(this);
        AreaSelectFragment areaSelectFragment = AreaSelectFragment.newInstance
                (buildAreaList());
        // Added over android.R.id.content, the activity's content view, so the selector covers
        // this screen.
        FragmentUtils.addFragment(getFragmentManager(), areaSelectFragment,
                android.R.id.content);
        // The listener is set after the add. AreaSelectFragment only reads it when one of its rows
        // or its primary action is clicked.
        areaSelectFragment.setAreaSelectListener(this);
    }

    @Override
    protected void updateTheme() {
        super.updateTheme();
        // when login, use default.
        ViewWrapper textAssignViewHelper = null;
        if (TextUtils.equals(actionType, "action_type_login")) {
            return;
        }
        // Bind and switch put in their own label text, and any other type leaves the layout's text
        // unchanged.
        if (TextUtils.equals(actionType, "action_type_bind")) {
            textAssignViewHelper = getViewHelper("lg_tv_login_other_way");
            textAssignViewHelper.setTextByName("lg_bind_otherway");

        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            textAssignViewHelper = getViewHelper("lg_tv_login_other_way");
            textAssignViewHelper.setTextByName("lg_switch_otherway");
        }
    }

    @Override
    protected void popBackStack() {
        // The return event is reported after the base class pops the stack.
        super.popBackStack();
        reportReturnClick();
    }

    @Override
    protected String getContentLayoutId() {
        return "lg_tt_ss_login_otherway";
    }

    @Override
    protected void initCommonViews() {
        super.initCommonViews();
        phoneAreaView = findView("lg_tv_phone_area");
        ViewWrapper viewHelper = getViewHelper("lg_btn_input_phone_select");
        // Each of these views registers this fragment as its listener. handleClick tells the views
        // apart by comparing against the fields stored here.
        viewHelper.setOnClickListener(this);
        areaSelectView = viewHelper.getView();

        viewHelper = getViewHelper("lg_login_visitor_view");
        viewHelper.setOnClickListener(this);
        visitorView = viewHelper.getView();
        viewHelper = getViewHelper("lg_login_dy_view");

        viewHelper.setOnClickListener(this);
        douyinView = viewHelper.getView();
        viewHelper = getViewHelper("lg_login_toutiao_view");

        viewHelper.setOnClickListener(this);
        toutiaoView = viewHelper.getView();
        viewHelper = getViewHelper("lg_btn_next");
        viewHelper.setOnClickListener(this);
        nextButton = viewHelper.getView();
        viewHelper = getViewHelper("lg_et_input_phone");
        viewHelper.setOnClickListener(this);
        phoneInput = viewHelper.getView();
        viewHelper = getViewHelper("lg_slice_iv");
        viewHelper.setOnClickListener(this);
        clearButton = viewHelper.getView();
        // Sets up the phone input: layout listener, Done key, digits only,
        // buttons, hint and clear action.
        initPhoneInput();
    }

    @Override
    protected void onPrimaryPrepare() {
        // Reports the close event for the current actionType.
        reportCloseClick();
    }


    protected abstract void onDouyinClick();

    protected void initPhoneInput() {
        // onGlobalLayout then scrolls the layout whenever the keyboard shows in landscape.
        // onDestroyView removes this listener again.
        phoneInput.getViewTreeObserver().addOnGlobalLayoutListener(this);

        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Done on the soft keyboard submits just as the next button does. Returning false
                // lets the editor go on with its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPhone();
                    return false;
                }
                return false;
            }
        });

        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);    // 限制只能输入数字
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A single character is enough to enable next, and no length or format check
                // happens here. INVISIBLE keeps the clear button's space in the layout.
                boolean enable = s.length() > 0;
                clearButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
                if (enable) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        SpannableString spannableString = new SpannableString(getStringRes("lg_error_mobile_empty"));
        // The hint gets a fixed 16dp size and the default typeface, both spanning the whole
        // string, so it does not take on the input's own text style.
        AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(16,true);
        TypefaceSpan typefaceSpan = new TypefaceSpan("default");
        spannableString.setSpan(
                typefaceSpan,
                0,
                spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                textSize,
                0,
                spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spanned spanned = new SpannedString(spannableString);
        phoneInput.setHint(spanned);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneInput != null) {
                    phoneInput.setText("");
                }
                if (clearButton != null) {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Matches the button states to text already in the field, such as a restored number,
        // because the watcher only reacts to later edits.
        if (!TextUtils.isEmpty(phoneInput.getPhone())) {
            clearButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
            nextButton.setEnabled(false);
        }

    }

    protected abstract void onToutiaoClick();


    protected void submitPhone() {
        // Spaces are stripped before submitting. With area "+86" and input "138 0000 0000" the
        // presenter receives "+86-13800000000".
        String phone = phoneInput.getText().toString().replace(" ", "");
        reportPhoneNext();
        reportPhoneLogin();
        // The area part is whatever text the area view shows, which onAreaSelected updates.
        phonePresenter.onPhoneChanged(
                phoneAreaView.getText() + "-" + phone
        );
    }


    protected abstract void onGuestClick() ;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (phoneInput != null) {
            // Removes the listener added in initPhoneInput so the discarded view no longer calls
            // onGlobalLayout.
            phoneInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void setPresenter(PhoneChangeListener presenter) {
        // Replaces the presenter built in onCreate.
        phonePresenter = presenter;
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showToast(int error, String desc) {
        ToastUtils.showToast(getContext(), getErrorMessage(error, desc));
    }

    @Override
    public void onChildFragment(Fragment fragment) {
        super.onChildFragment(fragment);
    }

    @Override
    public void onAreaSelected(AreaInfo area) {
        // A null area, sent by the selector's primary action, keeps the current code. Either way
        // this fragment is shown again.
        if (area != null) {
            phoneAreaView.setText(area.code);
        }
        FragmentUtils.showFragment(this);
    }

    @Override
    public void onVerifyPassed(String verification, int captchaType) {
        // Does nothing when the views were not built. Otherwise it submits the current number
        // again.
        if( phoneInput != null ){
            submitPhone();
            AppLogger.logVerifyPassed();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The keyboard is reopened only on the first show after the selector closes, and only if
        // it was open before the selector opened.
        if (!hidden && pendingKeyboardShow) {
            pendingKeyboardShow = false;
            KeyboardUtils.showKeyboard(phoneInput);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Base handling runs first, then the login result is turned into an analytics event.
        handleLoginResult(msg);
    }

    /**
     * Maps a login type to the value sent with the success and failure events. A type not listed
     * here, or null, gives an empty string.
     */
    protected final String mapLoginType(ApiRequest.LoginType loginType) {
        String eventValue = "";
        if (loginType == ApiRequest.LoginType.LOGIN_TYPE_DY) {
            eventValue = "other_douyin";
        } else if (loginType == ApiRequest.LoginType.LOGIN_TYPE_GUEST) {
            eventValue = "other_guest";
        } else if (loginType == ApiRequest.LoginType.LOGIN_TYPE_TT) {
            eventValue = "other_toutiao";
        } else if (loginType == ApiRequest.LoginType.LOGIN_TYPE_CLOUD_PHONE
                || loginType == ApiRequest.LoginType.LOGIN_TYPE_PHONE) {
            eventValue = "other_phone";
        }
        return eventValue;
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Views are compared by identity against the fields set in initCommonViews. A click on
        // none of them only reaches super.
        if (v == areaSelectView) {
            // remember the keyboard state so it can be shown again when the selector closes
            pendingKeyboardShow = KeyboardUtils.isKeyboardShown(getActivity());
            KeyboardUtils.hideKeyboard(v.getContext());
            showAreaSelector();
        } else if (v == visitorView) {
            // Each other way to log in reports its event first and then leaves the actual handling
            // to the subclass.
            reportGuestLogin();
            onGuestClick();

        } else if (v == douyinView) {
            reportDouyinLogin();
            onDouyinClick();

        } else if (v == toutiaoView) {
            reportToutiaoLogin();
            onToutiaoClick();

        } else if (v == nextButton) {
            submitPhone();
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void handleLoginResult(Message msg) {
        // Messages without a request object are ignored.
        if (msg.obj == null) {
            return;
        }
        switch (msg.what) {
            // what 11 reports a failure event and what 10 a success event, with the login type
            // taken from the request object.
            case 11: {
                ApiRequest.LoginType loginType = null;
                if (msg.obj instanceof AuthorizedLoginRequest) {
                    loginType = ((AuthorizedLoginRequest) msg.obj).loginType;
                } else if (msg.obj instanceof BindRequest) {
                    loginType = ((BindRequest) msg.obj).loginType;
                } else if (msg.obj instanceof GuestLoginRequest) {
                    loginType = ApiRequest.LoginType.LOGIN_TYPE_GUEST;
                } else if (msg.obj instanceof AutoLoginRequest) {
                    AutoLoginRequest request = (AutoLoginRequest) msg.obj;
                    // An auto login is only reported when its type value is the guest one. For any
                    // other value, and for any other request class, the case breaks without
                    // reporting.
                    if (TextUtils.equals(ApiRequest.LoginType.LOGIN_TYPE_GUEST.getValue(), request.loginType)) {
                        loginType = ApiRequest.LoginType.LOGIN_TYPE_GUEST;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
                reportEventWithValue("login_other_account_fail", mapLoginType(loginType), "", 6);
                break;
            }
            case 10: {
                ApiRequest.LoginType loginType = null;
                if (msg.obj instanceof AuthorizedLoginRequest) {
                    loginType = ((AuthorizedLoginRequest) msg.obj).loginType;
                } else if (msg.obj instanceof BindRequest) {
                    loginType = ((BindRequest) msg.obj).loginType;
                } else if (msg.obj instanceof GuestLoginRequest) {
                    loginType = ApiRequest.LoginType.LOGIN_TYPE_GUEST;
                } else if (msg.obj instanceof AutoLoginRequest) {
                    AutoLoginRequest request = (AutoLoginRequest) msg.obj;
                    if (TextUtils.equals(ApiRequest.LoginType.LOGIN_TYPE_GUEST.getValue(), request.loginType)) {
                        loginType = ApiRequest.LoginType.LOGIN_TYPE_GUEST;
                    } else {
                        break;
                    }
                } else {
                    break;
                }

                // Same request-to-type mapping as the failure case, reported without an extra
                // value.
                reportEvent("login_other_account_success", mapLoginType(loginType));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets actionType as it stands once super.onCreate has run.
        phonePresenter = new PhoneLoginPresenter(getContext(), this, actionType);
    }

    @Override
    public void onGlobalLayout() {
        // Only an attached, landscape screen moves the layout. Portrait and a detached fragment
        // return early.
        if (getActivity() == null) {
            return;
        }

        if (isPortrait()) {   //竖屏
            return;
        }

        if (isDetached()) {
            return;
        }

        Rect r = new Rect();
        //获取当前界面可视部分
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int yOffset = 0;
        //键盘是否弹出
        if (KeyboardUtils.isKeyboardShown(getActivity())) {
            // Scrolls up by 85dp only while scrollY is below half of that, so repeated layout
            // passes with the keyboard open move it only once. If dpToPx gives 255, scrollY goes
            // from 0 to 255, which is not below 127, so later passes leave it.
            if (rootLayout.getScrollY() < AppUtil.dpToPx(getActivity(), 85.0F) / 2) {
                rootLayout.scrollBy(0, AppUtil.dpToPx(getActivity(), 85.0F));   //上移
            }
        } else {
            // With the keyboard closed the layout scrolls back to 0.
            rootLayout.scrollTo(0, yOffset);   //回到原位
        }

    }

    @Override
    public void pushFragment(Fragment fragment) {
        super.pushFragment(fragment);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Puts the cursor after any restored text.
        phoneInput.setSelection(phoneInput.getText().length());
    }
}

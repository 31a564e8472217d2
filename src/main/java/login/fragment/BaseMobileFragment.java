/*
 * Hosts the shared behaviour of the phone-login screens: theming, loading and captcha dialogs,
 * keyboard-aware layout, back navigation and the handling of login, switch and bind results.
 * Subclasses start requests through authManager, passing presenter, and the results come back into
 * handleMessage. handleMessage picks a branch from the message code, the payload class and
 * actionType. Success branches update the stored user and may hand off to the real-name flow;
 * otherwise they set an OK result on the host activity and finish it. Failure branches report
 * events and show a toast, or switch to another fragment. onCreate must run before any request,
 * because it builds presenter and authManager.
 */
package login.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.LoginResultParser;

import account.antiaddiction.RealNameManager;
import ads.sdk.GameSdk;
import app.login.BaseFragment;
import app.login.data.AppData;
import app.login.data.AppUtil;
import app.log.AppLogger;
import login.request.ApiRequest;
import login.request.AuthorizedLoginRequest;
import login.request.AutoLoginRequest;
import login.request.BindRequest;
import login.request.CaptchaCheckRequest;
import login.request.CaptchaMessage;
import login.request.VisitorBindMessage;
import login.util.EventReporter;
import login.util.FragmentFactory;
import login.util.ThemeResolver;
import sdk.api.login.LoginApi;
import sdk.util.AuthHandler;
import sdk.util.ResourceUtils;
import sdk.util.StringUtils;
import sdk.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base for screens shown inside MobileActivity; it also listens for global layout changes so a
 * subclass can lift a view above the soft keyboard.
 */
public abstract class BaseMobileFragment extends BaseFragment implements AuthHandler.LoginView,
        ViewTreeObserver.OnGlobalLayoutListener {
    protected TextView titleView;
    protected View titleBar;
    protected AuthHandler presenter;
    /**
     * Read as "action_type_login", "action_type_switch" or "action_type_bind" to choose the
     * branches in handleMessage, getFailEventName and getLoginMode; any other value, or null,
     * falls back to the login behaviour in those two helpers.
     */
    protected String actionType;
    protected LoginApi authManager;
    protected SharedPreferences preferences;
    /**
     * Theme last applied to this view; onResume compares it with the global setting so updateTheme
     * only runs when the two differ.
     */
    protected boolean nightMode;
    /**
     * Bottom margin last applied by updateBottomMargin, so the layout is redone only when the
     * keyboard height actually changes; it starts at 0.
     */
    int keyboardHeight;
    View backButton;
    /**
     * Created lazily by showCaptchaDialog and cleared by dismissCaptchaDialog, so each confirmed
     * captcha leads to a fresh dialog next time.
     */
    private CaptchaDialogFragment captchaDialog;
    private ProgressDialog loadingDialog;
    private View rootView;
    /**
     * 返回时跳回的tab index
     */
    private int tabIndex;
    /**
     * When non-empty, onLoginSuccess strips its spaces, masks it and stores it on the login
     * result.
     */
    public String phoneNumber;

    /**
     * Repaints the root view, title bar and title text using ids that ThemeResolver maps for the
     * current nightMode, then calls the onThemeChanged hook so subclasses can restyle their own
     * views. Views that were not found in onViewCreated are skipped.
     */
    private void updateTheme() {
        Resources resources = getResources();

        View rootView = this.rootView;
        if(rootView != null) {
            rootView.setBackgroundResource(ThemeResolver.resolve(ResourceUtils.getInstance().getIdentifier("color", "login_mask_bg"), nightMode));
        }

        if (titleBar != null) {
            titleBar.setBackgroundResource(ThemeResolver.resolve(ResourceUtils.getInstance().getIdentifier("drawable", "bg_titlebar"), nightMode));
        }
        if (titleView != null) {
            titleView.setTextColor(resources.getColor(ThemeResolver.resolve(ResourceUtils.getInstance().getIdentifier("color", "title_text_color"), nightMode)));
        }
        onThemeChanged();
    }

    /**
     * Hook with an empty body, called at the end of updateTheme.
     */
    protected void onThemeChanged() {

    }

    /**
     * Reports auto-login success: a login action is reported as "login_success" with type "GUEST",
     * and a switch action as "switch_success" with type "APP_CLOUD_MOBILE". Any other actionType
     * reports nothing.
     */
    private void trackAutoLogin() {
        String event, loginType;
        if ("action_type_login".equals(actionType)) {
            event = "login_success";
            loginType = "GUEST";
        } else if ("action_type_switch".equals(actionType)) {
            event = "switch_success";
            loginType = "APP_CLOUD_MOBILE";
        } else {
            return;
        }
        EventReporter.reportEvent(
                "Light_GAME",
                event, loginType, "manual");
    }



    /**
     * 显示错误消息
     */
    public static void showErrorToast(Activity activity, int errorCode, String errorMessage) {
        showErrorToast(activity, errorCode, errorMessage, Gravity.CENTER);
    }

    /**
     * 显示错误消息
     */
    public static void showErrorToast(Activity activity, int errorCode, String errorMessage, int gravity) {
        // Builds the toast text. With an empty message, the text comes from the resource for the
        // code plus the code, e.g. code 1202 gives "<resource text>(1202)". With a message, the
        // code is appended only when it is non-zero, so ("bad", 0) shows just "bad".
        String msg;
        if (TextUtils.isEmpty(errorMessage)) {
            String resString = activity.getResources().getString(AppUtil.getErrorStringId(errorCode));
            msg = resString + "(" + errorCode + ")";
        } else {
            msg = errorCode != 0 ? errorMessage + "(" + errorCode + ")" : errorMessage;
        }

        ToastUtils.show(activity, msg, gravity);
    }

    /**
     * Adds the error fields to a result intent and always tags it with result_code "visitor_bind",
     * which the bind callbacks rely on.
     */
    private void putResultExtras(Intent oriIntent, int errorCode, String message){
        oriIntent.putExtra("error_code", errorCode);
        oriIntent.putExtra("error_msg", message);
        oriIntent.putExtra("result_code", "visitor_bind");
    }

    /**
     * Shows the captcha prompt for a request. The first call builds the dialog with refresh and
     * confirm callbacks; later calls reload the existing dialog with the new image URL and error
     * message.
     */
    private void showCaptchaDialog(final ApiRequest request) {
        AppLogger.logCaptchaRequired();
        if (captchaDialog == null) {
            captchaDialog = CaptchaDialogFragment.newInstance(
                    request.captchaUrl, request.captchaType, new CaptchaDialogFragment.CaptchaListener() {
                        @Override
                        public void onRefresh() {
                            // A refresh asks the server for a new captcha of the same type; the
                            // new URL returns through handleMessage as a CaptchaMessage and is
                            // reloaded there.
                            authManager.refreshCaptcha(presenter, request.captchaType);
                        }

                        @Override
                        public void onConfirm(String verification, int captchaType) {
                            // onVerifyPassed runs before the dismiss, so the subclass receives the
                            // answer while the dialog reference still exists; the dismiss then
                            // clears it.
                            onVerifyPassed(verification, captchaType);
                            dismissCaptchaDialog();
                        }
                    });
        } else {
            captchaDialog.reloadCaptcha(request.captchaUrl, request.errorMessage);
        }
        // The tag check keeps a second copy from being added while one is already attached.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("captcha") == null) {
            captchaDialog.show(getActivity().getSupportFragmentManager(), "captcha");
        }
    }

    /**
     * Reports a manual login success using the request's login type value.
     */
    private void reportLoginSuccess(ApiRequest.LoginType loginType) {

        EventReporter.reportEvent(
                "Light_GAME",
                "login_success",
                loginType.getValue(),
                "manual");
    }

    private void ignoreCaptchaEvent(ApiRequest request) {
    }

    /**
     * Setting the field to null makes the next showCaptchaDialog build a new dialog instead of
     * reloading a dismissed one.
     */
    protected void dismissCaptchaDialog() {
        if (captchaDialog != null) {
            captchaDialog.dismiss();
            captchaDialog = null;
        }
    }

    /**
     * Hook for subclasses to resend their request with the captcha answer; the base class ignores
     * it.
     */
    protected void onVerifyPassed(String verification, int captchaType) {
        // do nothing
    }

    /**
     * Maps a login-type value to an event label. The constant is on the left of equals, so a null
     * input reaches the final branch and yields "GUEST", as any unrecognised value does.
     */
    public static String mapLoginType(String loginType) {
        String eventValue = "";
        if (ApiRequest.LoginType.LOGIN_TYPE_TT.getValue().equals(loginType)) {
            eventValue = "TOUTIAO_AUTH";
        } else if (ApiRequest.LoginType.LOGIN_TYPE_DY.getValue().equals(loginType)) {
            eventValue = "DOUYIN_AUTH";
        } else if (ApiRequest.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue().equals(loginType)) {
            eventValue = "APP_CLOUD_MOBILE";
        } else {
            eventValue = "GUEST";
        }
        return eventValue;
    }

    /**
     * Skips reporting when no login type is known; otherwise it sends the event with the code and
     * the given elapsed time.
     */
    protected void trackEvent(String event, int errorCode, ApiRequest.LoginType loginType,long executionTime) {
        if (loginType == null) return;
        EventReporter.reportEvent(
                "Light_GAME",
                event,
                loginType.getValue(),
                errorCode,executionTime);
    }

    /**
     * Opens a BrowserFragment on the activity stack. agreeId is stored under "index", the same key
     * onCreate reads into tabIndex.
     */
    protected void openWebFragment(String url, String title, int agreeId) {
        Bundle args = new Bundle();
        args.putString("extra_url", url);
        args.putString("extra_title", title);
        args.putInt("index", agreeId);

        Fragment fragment = new BrowserFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    /**
     * 获取错误信息
     */
    protected String getErrorMessage(int errorCode, String errorMessage) {
        // Only fills in text when the server sent none. Codes 1201 to 1206 each get a fixed
        // Chinese captcha message; any other code returns the original empty value unchanged.
        String message = errorMessage;
        if (StringUtils.isEmpty(errorMessage)) {
            switch (errorCode) {
                case 1201:
                    message = "验证码为空，请重试";
                    break;
                case 1202:
                    message = "验证码错误,请重新输入";
                    break;
                case 1203:
                    message = "确认验证码正确性，请稍后重试";
                    break;
                case 1204:
                    message = "确认验证码发送场景的正确性，联系值周人员";
                    break;
                case 1205:
                    message = "验证码发送失败,请稍后重试";
                    break;
                case 1206:
                    message = "验证码发送太频繁,请稍后再试";
                    break;
            }
        }
        return message;
    }

    /**
     * 绑定成功，返回结果
     */
    protected void onBindSuccess(int errorCode, String errorMessage,
                                 BindRequest request) {
        // The activity may already be gone or closing when the async result arrives, so nothing is
        // done in that case.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        // The bind success is reported with an elapsed time of 0.
        trackEvent("bind_success", errorCode, request.loginType,0L);

        Intent intent = new Intent();
        putResultExtras(intent, errorCode, errorMessage);
        intent.putExtra("success", true);
        intent.putExtra("user", request.loginResult);
        // The bound user is saved before the real-name check, so that flow sees the updated
        // account.
        AppData.getInstance().updateUser(request.loginResult, true);

        Bundle messageBundle = new Bundle();
        messageBundle.putString("result_code", "visitor_bind");
        messageBundle.putInt("error_code", 0);
        messageBundle.putString("error_msg", errorMessage);

        // Unlike onLoginSuccess, this always tries the real-name flow. If that flow starts, the
        // activity is left open; otherwise the OK result with success=true is returned and the
        // activity finishes.
        boolean startedRealName = RealNameManager.getInstance().tryLaunchRealName(
                activity, request.loginResult, messageBundle, true);
        if (!startedRealName) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    protected void onBindFailed(int errorCode, String errorMessage,
                                ApiRequest.LoginType loginType) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        // The bind failure is reported with a fixed elapsed time of 6.
        trackEvent("bind_fail", errorCode, loginType,6L);

        Intent intent = new Intent();
        putResultExtras(intent, errorCode, errorMessage);
        // The failure reaches the caller only through the error extras; the result code set here
        // is RESULT_OK.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * 登录成功回调
     */
    protected void onLoginSuccess(LoginResultParser loginResult, String actionType) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        Intent intent = new Intent();
        intent.putExtra("result_code", actionType);
        intent.putExtra("error_code", 0);
        if (!StringUtils.isEmpty(phoneNumber)) {
                // Spaces are removed before masking so the 11-digit pattern in maskPhone can
                // match.
                loginResult.maskedPhone = maskPhone(phoneNumber.replace(" ", ""));
        }
        intent.putExtra("user", loginResult);
        AppData.getInstance().updateUser(loginResult, true);

        // The real-name flow is tried only when the result asks for real-name or anti-addiction
        // checks. If that flow starts it takes over and this method returns without setting a
        // result.
        if (loginResult.needRealName || loginResult.needAntiAddiction) {
            Bundle messageBundle = new Bundle();
            messageBundle.putString("result_code", actionType);
            messageBundle.putInt("error_code", 0);

            boolean startedRealName = RealNameManager.getInstance().tryLaunchRealName(
                    activity, loginResult, messageBundle, true);
            if (startedRealName) {
                return;
            }
        }

        // In every other case the caller receives the user and error code 0, and the activity
        // finishes.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * 登录失败，上报
     */
    void onLoginFailed(AuthorizedLoginRequest request) {
        // Reports the failed login with its code and a fixed elapsed time of 6; the toast is shown
        // separately by handleMessage.
        ApiRequest.LoginType loginType = request.loginType;
        int errorCode = request.errorCode;
        EventReporter.reportEvent(
                "Light_GAME",
                "login_fail",
                loginType.getValue(),
                "manual",
                errorCode,
                6L);
    }

    /**
     * 切换账号成功，上报
     */
    void reportSwitchSuccess(ApiRequest.LoginType loginType) {
        // Reports a switch success with only the login type, with no mode, code or time.
        EventReporter.reportEvent(
                "Light_GAME",
                "switch_success",
                loginType.getValue()
        );
    }

    /**
     * 切换账号失败，上报
     */
    void onSwitchFailed(AuthorizedLoginRequest request) {
        // Counterpart of onLoginFailed for account switching, with the same fixed time of 6.
        ApiRequest.LoginType loginType = request.loginType;
        int errorCode = request.errorCode;
        EventReporter.reportEvent(
                "Light_GAME",
                "switch_fail",
                loginType.getValue(),
                errorCode,
                6L);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Reset so that, after the view is recreated, the next onResume repaints it whenever the
        // global setting is night mode.
        nightMode = false;
        // The dialog belongs to the old view: it is closed, and the next showLoadingDialog builds
        // a new one.
        dismissLoadingDialog();
        loadingDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isNightMode = AppData.getInstance().isNightMode();
        if (nightMode != isNightMode) {
            nightMode = isNightMode;
            updateTheme();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Results that arrive after the view is gone, without a payload, or while detached are
        // dropped. For every other message the loading dialog is closed before the switch.
        if (!isViewCreated() || msg.obj == null || getActivity() == null) return;

        logDebug("handleMsg() msg.what:" + msg.what + ",msg.obj:" + msg.obj);

        dismissLoadingDialog();

        // Code 10 carries completed requests and code 11 carries failures and captcha checks;
        // within each code the payload class picks the branch.
        switch (msg.what) {
            case 10:
                if (msg.obj instanceof VisitorBindMessage) {
                    VisitorBindMessage vbm = (VisitorBindMessage) msg.obj;
                    // A verified phone either binds to the stored open id, when binding, or starts
                    // a phone login, for any other action.
                    if ("action_type_bind".equals(actionType)) {
                        logDebug("handleMsg() visitorBind");
                        authManager.bindAccount(presenter, vbm.loginType, AppData.getInstance().getOpenId(), vbm.phone);
                    } else {
                        authManager.authorizedLogin(presenter, vbm.phone, ApiRequest.LoginType.LOGIN_TYPE_PHONE);
                        AppLogger.logPhoneLogin();
                    }
                } else if (msg.obj instanceof AuthorizedLoginRequest) {
                    final AuthorizedLoginRequest request = (AuthorizedLoginRequest) msg.obj;
                    // Login and switch differ only in the event reported and the result_code
                    // passed on ("switch_account" or "login"); for other actions nothing happens
                    // beyond closing the dialog.
                    if ("action_type_switch".equals(actionType)) {
                        // 切换账号
                        reportSwitchSuccess(request.loginType);
                        onLoginSuccess(request.loginResult,  "switch_account");
                    } else if ("action_type_login".equals(actionType)) {
                        // 登录
                        reportLoginSuccess(request.loginType);
                        onLoginSuccess(request.loginResult, "login");
                    }
                } else if (msg.obj instanceof AutoLoginRequest) {
                    AutoLoginRequest request = (AutoLoginRequest) msg.obj;
                    trackAutoLogin();
                    if ("action_type_switch".equals(actionType)) {
                        onLoginSuccess(request.loginResult, "switch_account");
                    } else if ("action_type_login".equals(actionType)) {
                        onLoginSuccess(request.loginResult,  "login");
                    }
                    logDebug("handleMsg() auto login suc");
                } else if (msg.obj instanceof CaptchaMessage) {
                    CaptchaMessage cm = (CaptchaMessage) msg.obj;
                    // A new captcha image is applied only if the dialog still exists; otherwise
                    // the refresh result is ignored.
                    if (captchaDialog != null) {
                        captchaDialog.reloadCaptcha(cm.captchaUrl, "");
                    }
                } else if (msg.obj instanceof BindRequest) {
                    BindRequest request = (BindRequest) msg.obj;
                    // A bind payload under code 10 is treated as success with code 0.
                    onBindSuccess(0, "成功", request);
                }
                break;
            case 11:
                if (msg.obj instanceof CaptchaCheckRequest) {
                    ApiRequest request = (CaptchaCheckRequest) msg.obj;
                    // Invalid captcha checks stop here; pending ones go to a handler with an empty
                    // body, and only checks that require a captcha open the dialog.
                    if (!request.isValid()) {
                        return;
                    }
                    if (request.isCaptchaRequired()) {
                        showCaptchaDialog(request);
                    } else if (request.isCaptchaPending()) {
                        ignoreCaptchaEvent(request);
                    }
                } else if (msg.obj instanceof AuthorizedLoginRequest) {
                    AuthorizedLoginRequest request = (AuthorizedLoginRequest) msg.obj;
                    if ("action_type_switch".equals(actionType)) {
                        // 切换账号失败，上报
                        onSwitchFailed(request);
                    } else if ("action_type_login".equals(actionType)) {
                        // 登录失败，上报
                        onLoginFailed(request);
                    }
                    // The error toast is shown for every action type, even when no event was
                    // reported.
                    showError(request.errorCode, request.errorMessage);
                    AppLogger.log("FenviFenLog", "handleMsg() login fail, error:" + request.errorCode + ",msg:" + request.errorMessage);
                } else if (msg.obj instanceof AutoLoginRequest) {
                    AutoLoginRequest request = (AutoLoginRequest) msg.obj;
                    // A failed auto-login is always reported as a switch failure of cloud-phone
                    // type, with its log id.
                    EventReporter.reportEvent(
                            "Light_GAME",
                            "switch_fail",
                            "APP_CLOUD_MOBILE",
                            "manual",
                            request.errorCode,6L,
                            request.logId);

                    // The stored user is cleared before the switch-account screen replaces this
                    // one, so that screen starts without the rejected account.
                    AppData.getInstance().clearUser();
                    showError(request.errorCode, request.errorMessage);
                    Fragment fragment = FragmentFactory.newFragment(SwitchAccountFragment.class)
                            .build();
                    replaceFragment(fragment);
                } else if (msg.obj instanceof BindRequest) {
                    BindRequest request = (BindRequest) msg.obj;
                    onBindFailed(request.errorCode, request.errorMessage, request.loginType);
                }
                break;
        }
    }

    public void logDebug(String msg) {
        AppLogger.log("FenviFenLog", "fun_account 账号", msg);
    }

    /**
     * Shows the centred error toast through showErrorToast; it needs an attached activity.
     */
    public void showError(int error, String errorMsg) {
        showErrorToast(getActivity(), error, errorMsg);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(view != null) {
            // Looks up the shared views by resource name; any of them can be null when a subclass
            // layout lacks the id, and later code checks for that.
            rootView = view.findViewById(ResourceUtils.getInstance().getIdentifier("id", "root_view"));
            titleBar = view.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_title_bar"));
            titleView = view.findViewById(ResourceUtils.getInstance().getIdentifier("id", "title"));
            backButton = view.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_rl_back"));
        }
    }

    /**
     * Creates the dialog once per view and makes it non-cancellable. The layout and the spinner
     * are set on each show, after show() itself. Any exception is swallowed, so callers may get
     * null back if creation failed.
     */
    protected ProgressDialog showLoadingDialog() {
        try {
            if (loadingDialog == null) {
                loadingDialog = AppUtil.createProgressDialog(getActivity(), AppData.getInstance().isNightMode());
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
                loadingDialog.setContentView(ResourceUtils.getInstance().getIdentifier("layout", "lg_base_dialog_loading"));
                View view = loadingDialog.getWindow().getDecorView().findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_loading_iv"));
                // A 0 to 359 degree turn around the view centre, linear, one second per turn and
                // repeated without end, so the spinner turns steadily.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setDuration(1000L);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setStartOffset(10);
                view.startAnimation(rotateAnimation);
            }
        } catch (Throwable throwable) {
        }
        return loadingDialog;
    }

    /**
     * Closing a dialog that is not showing is skipped; exceptions, e.g. from a window that is
     * already gone, are swallowed.
     */
    protected void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing "index" leaves tabIndex at 0, which makes onBackClicked do nothing beyond
            // hiding the keyboard.
            tabIndex = arguments.getInt("index", 0);
        }

        preferences = GameSdk.getInstance().getPrefs();
        // The handler wraps this fragment as its view, so results it posts arrive in
        // handleMessage; authManager needs it for every call.
        presenter = new AuthHandler(this);
        authManager = new LoginApi(getActivity());

    }

    /**
     * Navigation helpers act only when hosted by MobileActivity and are silently skipped
     * otherwise.
     */
    protected void pushFragment(Fragment fragment) {
        if (getActivity() == null || !(getActivity() instanceof MobileActivity))
            return;

        ((MobileActivity) getActivity()).pushFragment(fragment);
    }

    protected void replaceFragment(Fragment fragment) {
        if (getActivity() == null || !(getActivity() instanceof MobileActivity))
            return;

        // The loading dialog is closed first so it does not remain over the incoming fragment.
        dismissLoadingDialog();
        ((MobileActivity) getActivity()).openFragment(fragment, true);
    }

    protected void onChildFragment(Fragment fragment) {
        if (getActivity() == null || !(getActivity() instanceof MobileActivity)) return;

        ((MobileActivity) getActivity()).replaceFragment(this, fragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // backButton is found in onViewCreated, which runs before this callback, so the listener
        // is attached when the view exists.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackClicked();
                }
            });
        }
    }

    protected void hideKeyboard(View view) {
        if (getActivity() == null) return;

        // Uses the given view's window token, so it must be attached for the keyboard to close.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onGlobalLayout() {
        if(getActivity() == null) return;

        // Estimates the keyboard height as the root height minus the bottom of the visible frame,
        // e.g. 2340 minus 1500 gives 840 px, and passes it to the subclass's target view.
        Rect r = new Rect();
        View view = getActivity().getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(r);
        int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
        int height = screenHeight - r.bottom;
        updateBottomMargin(height, getKeyboardTarget());
    }

    /**
     * Sets the target's bottom margin to the keyboard height, but only when it changed since the
     * last call. A first call with height 0 does nothing because the field starts at 0. A target
     * without margin params throws ClassCastException, which is swallowed.
     */
    protected void updateBottomMargin(int keyboardHeight, ViewGroup target) {
        if (target == null) return;
        try {
            if (this.keyboardHeight != keyboardHeight) {
                this.keyboardHeight = keyboardHeight;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, this.keyboardHeight);
                target.setLayoutParams(lp);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns no target by default, so updateBottomMargin returns at once unless a subclass
     * overrides this.
     */
    protected ViewGroup getKeyboardTarget() {
        return null;
    }

    protected void onBackClicked() {
        try {
            hideKeyboard(backButton);

            // Only a positive tab index leads back to a tab; the class comes from MobileActivity
            // and a null class is ignored.
            if (tabIndex > 0) {
                Class<?> cls = MobileActivity.fragmentClassFor(tabIndex);
                if (cls != null) {
                    Fragment fragment = FragmentFactory.newFragment(cls).build();
                    replaceFragment(fragment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a stored JSON object whose "third_party_scope" array must contain both "video.create"
     * and "user_info". For example ["user_info","video.create"] returns true at the second item.
     * An empty or missing string, a bad JSON string or a missing scope gives false.
     */
    protected boolean hasThirdPartyScopes() {
        SharedPreferences preferences = GameSdk.getInstance().getPrefs();
        String str = preferences.getString("third_party_scope", "");
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                JSONArray jsonArray = jsonObject.optJSONArray("third_party_scope");
                if (jsonArray != null && jsonArray.length() > 0) {
                    boolean videoCreate = false, userInfo = false;
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        String val = jsonArray.optString(i);
                        if ("video.create".equals(val)) {
                            videoCreate = true;
                        }
                        if ("user_info".equals(val)) {
                            userInfo = true;
                        }
                        if (videoCreate && userInfo) {
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Event name for a failure under the current action; a null, empty or unknown action is
     * treated as login.
     */
    String getFailEventName() {
        if (StringUtils.isEmpty(actionType)) return "login_fail";

        switch (actionType) {
            case "action_type_switch":
                return "switch_fail";
            case "action_type_login":
                return "login_fail";
            case "action_type_bind":
                return "bind_fail";
            default:
                return "login_fail";
        }
    }

    /**
     * Numeric mode for the current action: switch is 2, bind is 3, and login, empty or unknown
     * actions are 1.
     */
    int getLoginMode() {
        if(StringUtils.isEmpty(actionType)) return 1;

        switch (actionType) {
            case "action_type_switch":
                return 2;
            case "action_type_login":
                return 1;
            case "action_type_bind":
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Keeps the first three and last four of eleven digits, e.g. "12345678901" becomes
     * "123****8901". Strings without eleven consecutive digits are returned unchanged.
     */
    private String maskPhone(String smsPhone) {
        Pattern pattern = Pattern.compile("(\\d{3})\\d{4}(\\d{4})");
        Matcher matcher = pattern.matcher(smsPhone);
        return matcher.replaceAll("$1****$2");
    }
}

/*
 * Shows a login choice screen with four login buttons and two links, and turns each tap into an
 * analytics event plus a login flow. Every tap goes through requestLogin. If no app id is
 * configured yet, the tap type is stored and the presenter's message queue shows a loading dialog
 * and waits up to two seconds, or until AppData reports a change, before dispatching it.
 * dispatchClick maps the click string to one of six actions: third-party auth returns a code that
 * authManager exchanges, guest login either replays a saved token or requests a new guest account,
 * and the SMS button pushes PhoneLoginFragment. Guest and auto-login results come back to
 * handleMessage as presenter messages 10 and 11.
 */
package login.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.login2.LoginManager;
import app.login.data.AppData;
import app.log.AppLogger;
import com.ss.union.login.sdk.model.LoginInfo;
import com.ss.union.login.sdk.model.LoginResultParser;
import common.config.AppConfig;
import sdk.api.ApiUrls;
import sdk.api.login.LoginApi;
import login.request.ApiRequest;
import login.request.AutoLoginRequest;
import login.request.GuestLoginRequest;
import login.util.EventReporter;
import login.util.FragmentFactory;
import sdk.util.AuthHandler;
import sdk.util.Logger;
import sdk.util.ResourceUtils;
import sdk.util.StringUtils;
import account.antiaddiction.RealNameManager;

public class LoginSelectFragment extends BaseMobileFragment implements AuthHandler.Listener {
    private Activity activity;
    private TextView toutiaoLoginButton;
    private TextView douyinLoginButton;
    private TextView guestLoginButton;
    private TextView cloudMobileLoginButton;
    private TextView userAgreementButton;
    private TextView userPrivacyButton;
    /**
     * Saved user data read by performGuestLogin, kept so that a failed auto-login in handleMessage
     * can clear its autoLogin flag and save it back.
     */
    private LoginInfo loginModel;
    /**
     * True once AppConfig has a non-empty app id; set in onCreate, flipped by the AppData listener
     * and read by requestLogin.
     */
    private boolean sdkReady;
    /**
     * Last click type tapped while sdkReady was false; a later tap overwrites an earlier one, and
     * dispatching it does not clear it.
     */
    private String pendingClickType;

    @Override
    public boolean isReleaseMode() {
        // Release mode is the inverse of the Logger debug switch.
        return !Logger.isDebug();
    }

    /**
     * The two link views also go through requestLogin, so opening the agreement or privacy page
     * waits for the app id just like a login does.
     */
    private void initClickListeners() {
        toutiaoLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin("TOUTIAO_AUTH");
            }
        });
        douyinLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin("DOUYIN_AUTH");
            }
        });
        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin("GUEST");
            }
        });
        cloudMobileLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin("APP_CLOUD_MOBILE");
            }
        });
        userAgreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin("user_agree");
            }
        });
        userPrivacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin("phone_privacy");
            }
        });
    }

    private void underlineText(TextView textView) {
        // Paint.setFlags replaces every existing paint flag with the underline flag alone, so
        // anti-aliasing has to be turned back on afterwards; swapping these two lines would lose
        // it.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
    }

    private void loginWithDouyin() {
        EventReporter.report("Light_GAME", "click_login", "DOUYIN_AUTH");
        startDouyinAuth();
    }

    private void handleLoginError(GuestLoginRequest request) {
        int errorCode = request.errorCode;
        // The failure event is reported before either branch. Code 50000 goes to RealNameManager
        // instead of an error message, and every other code is shown through showError.
        EventReporter.report("Light_GAME", "login_fail", "GUEST", "manual", errorCode, 6L, request.logId);

        if (errorCode == 50000) {
            RealNameManager.getInstance().notifyActivity(this.getActivity());
        } else {
            this.showError(request.errorCode, request.errorMessage);
        }
    }

    private void startDouyinAuth() {
        // this.activity is only set in onActivityCreated, so this relies on that having run before
        // a button is tapped.
        LoginManager.getInstance().loginWithDouyin(this.activity, new LoginManager.LoginCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                showError(errorCode, errorMessage);
                EventReporter.report("Light_GAME", "login_fail", "DOUYIN_AUTH", "manual", errorCode, 2L);
            }

            @Override
            public void onSuccess(String code) {
                authManager.authorizedLogin(presenter, code, ApiRequest.LoginType.LOGIN_TYPE_DY);
            }
        });
    }

    private void openCloudMobileLogin() {
        FragmentFactory.Builder builder = FragmentFactory.builder(PhoneLoginFragment.class);
        // PhoneLoginFragment receives index 1 and the actionType read in onCreate as its
        // arguments.
        builder.put("index", 1);
        builder.put("action_type", actionType);
        this.pushFragment(builder.build());
    }

    private void startToutiaoAuth() {
        LoginManager.getInstance().loginWithToutiao(this.activity, new LoginManager.LoginCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                showError(errorCode, errorMessage);
                EventReporter.report("Light_GAME", "login_fail", "TOUTIAO_AUTH", "manual", errorCode, 1L);
            }

            @Override
            public void onSuccess(String code) {
                if (authManager != null) {
                    authManager.authorizedLogin(presenter, code, ApiRequest.LoginType.LOGIN_TYPE_TT);
                }
            }
        });
    }

    private void showUserAgreement() {
        EventReporter.report("Light_GAME", "click_button", "user_agreement", 0, 1L);
        // The page title, like every layout and view here, is looked up by resource name at run
        // time through ResourceUtils.
        openWebFragment(ApiUrls.DEAL_URL, this.getString(ResourceUtils.getInstance().getIdentifier("string", "tt_ss_user_agreement")), 1);
    }

    private void showPrivacyPolicy() {
        EventReporter.report("Light_GAME", "click_button", "phone_privacy", 0, 1L);
        openWebFragment(ApiUrls.CLAUSE_URL, this.getString(ResourceUtils.getInstance().getIdentifier("string", "tt_ss_user_service_term")), 1);
    }

    private void performGuestLogin() {
        // handleMessage dismisses this dialog when a guest success arrives as message 10 or any
        // result arrives as message 11.
        showLoadingDialog();
        loginModel = AppData.getInstance().readUserDataFromSd(activity);
        // A saved session with autoLogin set replays its token, the device id from AppConfig and
        // its user id. With no saved data or with the flag off, a fresh guest account is requested
        // instead. Both calls get the presenter as the handler for their result.
        if (loginModel != null && loginModel.autoLogin) {
            AppLogger.trackAutoLoginStart();
            EventReporter.report("Light_GAME", "auto_login", "GUEST");

            Context context = activity.getApplicationContext();
            AuthHandler handler = this.presenter;
            LoginResultParser result = loginModel.account;
            LoginApi.autoLogin(context, handler, result.token, AppConfig.getBdDid(), result.userId);
        } else {
            AppLogger.trackGuestLoginStart();
            LoginApi.guestLogin(activity.getApplicationContext(), this.presenter);
        }
    }

    private void loginAsGuest() {
        EventReporter.report("Light_GAME", "click_login", "GUEST");
        performGuestLogin();
    }

    private void loginWithToutiao() {
        EventReporter.report("Light_GAME", "click_login", "TOUTIAO_AUTH");
        startToutiaoAuth();
    }

    private void loginWithCloudMobile() {
        EventReporter.report("Light_GAME", "click_login", "APP_CLOUD_MOBILE");
        openCloudMobileLogin();
    }

    private void dispatchClick(String clickType) {
        this.logDebug("clickEventDispatch() click_type:" + clickType);
        // Null or empty click types return at once, which is how a -1001 message with no pending
        // click does nothing here.
        if (StringUtils.isEmpty(clickType)) {
            return;
        }
        // The string is first mapped to a byte and then switched on. An unknown string leaves -1,
        // which matches no case, so nothing happens. Example: GUEST maps to 2 and runs
        // loginAsGuest.
        byte action = -1;
        switch (clickType) {
            case "TOUTIAO_AUTH":
                action = 1;
                break;
            case "DOUYIN_AUTH":
                action = 0;
                break;
            case "phone_privacy":
                action = 5;
                break;
            case "GUEST":
                action = 2;
                break;
            case "APP_CLOUD_MOBILE":
                action = 3;
                break;
            case "user_agree":
                action = 4;
                break;
            default:
                break;
        }
        switch (action) {
            case 0: {
                loginWithDouyin();
                break;
            }
            case 1: {
                loginWithToutiao();
                break;
            }
            case 2: {
                loginAsGuest();
                break;
            }
            case 3: {
                loginWithCloudMobile();
                break;
            }
            case 4: {
                showUserAgreement();
                break;
            }
            case 5: {
                showPrivacyPolicy();
                break;
            }
        }
    }

    private void requestLogin(String code) {
        // Until the app id is known, the click is kept and dispatched once the SDK is ready
        if (!this.sdkReady) {
            this.pendingClickType = code;
            // Message -1000 shows the loading dialog and schedules -1001 two seconds later; each
            // repeated tap in that time schedules one more.
            this.presenter.sendEmptyMessage(-1000);
        } else {
            this.dispatchClick(code);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view id are resolved by name, so renaming a resource breaks the
        // lookup at run time rather than at build time.
        View root = inflater.inflate(ResourceUtils.getInstance().getIdentifier("layout", "lg_tt_ss_login_select_layout"), container, false);

        this.toutiaoLoginButton = root.findViewById(ResourceUtils.getInstance().getIdentifier("id", "tt_login_btn"));
        this.douyinLoginButton = root.findViewById(ResourceUtils.getInstance().getIdentifier("id", "dy_login_btn"));
        this.guestLoginButton = root.findViewById(ResourceUtils.getInstance().getIdentifier("id", "visitor_login_btn"));
        this.cloudMobileLoginButton = root.findViewById(ResourceUtils.getInstance().getIdentifier("id", "sms_login_btn"));
        this.userAgreementButton = root.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_user_agreement"));
        this.userPrivacyButton = root.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_user_service"));

        this.underlineText(this.userAgreementButton);
        this.underlineText(this.userPrivacyButton);
        this.initClickListeners();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for the login calls, which run later from button taps.
        this.activity = this.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null) {
            // A missing action_type key defaults to action_type_login. With no arguments at all,
            // actionType keeps whatever value it already had.
            this.actionType = args.getString("action_type", "action_type_login");
        }

        // The SDK counts as ready as soon as an app id is present.
        this.sdkReady = !StringUtils.isEmpty(AppConfig.getAppId());
        if (!this.sdkReady) {
            AppData.getInstance().addListener(new AppData.OnUserChangeListener() {
                @Override
                public void onChanged(String event) {
                    // Any non-empty change event marks the SDK ready and sends -1001, which
                    // dispatches a pending click or only reports window_show.
                    if (!StringUtils.isEmpty(event)) {
                        sdkReady = true;
                        presenter.sendEmptyMessage(-1001);
                    }
                }
            });
        } else {
            // When ready at once, window_show is reported here. Otherwise it is reported from the
            // -1001 branch once an app id exists.
            EventReporter.report("Light_GAME", "window_show", "login");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages can arrive after the fragment has detached; with no activity they are dropped.
        if (this.getActivity() == null) {
            return;
        }

        this.getActivity();
        switch (msg.what) {
            case -1000:
                this.showLoadingDialog();
                // Timeout path: if the AppData listener has not sent -1001 within 2000 ms, this
                // delayed message does.
                this.presenter.sendMessageDelayed(Message.obtain(this.presenter, -1001), 2000);
                return;
            case -1001:
                // Whichever -1001 comes first removes every other queued -1001, so a waiting tap
                // is dispatched once. Example: the listener fires at 500 ms and the 2000 ms
                // message is removed.
                this.presenter.removeMessages(-1001);
                this.dismissLoadingDialog();
                // If the app id is still empty, as on timeout, error -25 is shown and
                // pendingClickType is kept for a later -1001.
                if (StringUtils.isEmpty(AppConfig.getAppId())) {
                    this.showError(-25, "获取初始化信息失败,请稍后重试");
                } else {
                    // pendingClickType may still be null if the SDK became ready without a click.
                    // dispatchClick then returns early and only the window_show event is sent.
                    this.dispatchClick(this.pendingClickType);
                    EventReporter.report("Light_GAME", "window_show", "login");
                }
                return;
            case 10:
                // Only guest results are treated as success here; any other payload with what 10
                // falls through to super.handleMessage.
                if (msg.obj instanceof GuestLoginRequest) {
                    this.dismissLoadingDialog();
                    GuestLoginRequest request = (GuestLoginRequest) msg.obj;
                    EventReporter.report("Light_GAME", "login_success", "GUEST", "manual");
                    this.onLoginSuccess(request.loginResult, "login");
                    return;
                }
                break;
            case 11:
                this.dismissLoadingDialog();
                if (msg.obj instanceof GuestLoginRequest) {
                    this.handleLoginError((GuestLoginRequest) msg.obj);
                    return;
                }
                if (msg.obj instanceof AutoLoginRequest) {
                    AutoLoginRequest request = (AutoLoginRequest) msg.obj;
                    int errorCode = request.errorCode;
                    // Codes 10000, 10001 and 10010 clear the saved autoLogin flag, save that, and
                    // fall back to a fresh guest login, so the next guest tap does not replay the
                    // same token. Other codes are shown to the user.
                    if (errorCode == 10000 || errorCode == 10001 || errorCode == 10010) {
                        if (this.loginModel != null) {
                            this.loginModel.autoLogin = false;
                            AppData.getInstance().saveUserDataToSd(this.getActivity(), this.loginModel);
                        }

                        LoginApi.guestLogin(this.getActivity().getApplicationContext(), this.presenter);
                    } else {
                        this.showError(errorCode, request.errorMessage);
                    }

                    // This failure event is sent for every auto-login error, including those that
                    // retried as guest, with the type label from mapLoginType.
                    EventReporter.report("Light_GAME", "login_fail", mapLoginType(request.loginType), "manual", request.errorCode, 6L, request.logId);
                    AppLogger.trackLoginFailure(request.errorCode, request.errorMessage);
                    return;
                }
                break;
            // Unknown message types stop here. Only what 10 or 11 with a payload not handled above
            // reaches super.handleMessage.
            default:
                return;
        }

        super.handleMessage(msg);
    }
}

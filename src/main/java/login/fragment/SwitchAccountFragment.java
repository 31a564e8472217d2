/*
 * Shows a screen offering TT, DY and SMS login, a close button and two policy links, and reports
 * an event through EventReporter for each choice. onCreateView binds the views and wires the
 * clicks, onActivityCreated stores the activity that the login flows and the close action use, and
 * onCreate reads action_type, which is passed on to the SMS screens. On success, the TT and DY
 * flows hand the returned code to a lazily created LoginApi along with presenter. Closing sets a
 * CANCEL_SWITCH result on the activity and finishes it.
 */
package login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.login.data.AppData;
import app.login2.LoginManager;
import sdk.api.ApiUrls;
import login.util.EventReporter;
import login.util.FragmentFactory;
import sdk.api.error.ErrorCode;
import sdk.api.login.LoginApi;
import login.request.ApiRequest;
import sdk.util.AuthCallback;
import sdk.util.ResourceUtils;
import sdk.util.StringUtils;

public class SwitchAccountFragment extends BaseMobileFragment implements AuthCallback.Listener {
    /**
     * Each login option has both an icon view and a text view, and both are wired to the same
     * handler.
     */
    private ImageView closeBtnIv;
    private ImageView smsLoginBtnIv;
    private ImageView ttLoginBtnIv;
    private ImageView dyLoginBtnIv;
    private TextView ttLoginBtn;
    private TextView dyLoginBtn;
    private TextView smsLoginBtn;
    private TextView userAgreementBtn;
    private TextView userServiceBtn;

    private Activity activity;

    /**
     * Every view used here must already be bound, so this only runs from onCreateView after all
     * the findViewById calls.
     */
    private void initClickListeners() {
        closeBtnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is reported before cancelling, while the activity is still running.
                EventReporter.report("Light_GAME", "click_button", "close_switch_account_window");
                cancelSwitchAccount();
            }
        });

        ttLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithToutiao();
            }
        });
        ttLoginBtnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithToutiao();
            }
        });

        dyLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithDouyin();
            }
        });
        dyLoginBtnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithDouyin();
            }
        });

        smsLoginBtnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToSmsLogin();
            }
        });
        smsLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToSmsLogin();
            }
        });

        userAgreementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two links differ in URL, title resource and the last argument to
                // openWebFragment: 5 here and 1 for the service terms.
                EventReporter.report("Light_GAME", "click_button", "user_agreement", 0, 2L);
                openWebFragment(ApiUrls.DEAL_URL, getString(ResourceUtils.getInstance().getResId("string", "tt_ss_user_agreement")), 5);
            }
        });

        userServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.report("Light_GAME", "click_button", "phone_privacy", 0, 2L);
                openWebFragment(ApiUrls.CLAUSE_URL, getString(ResourceUtils.getInstance().getResId("string", "tt_ss_user_service_term")), 1);
            }
        });
    }

    /**
     * This starts the DY authorization login. On success the returned code is
     * exchanged through authManager, which is created lazily so that either login path can run
     * first. On failure the error is shown and a switch_fail event is reported with the error
     * code.
     */
    private void loginWithDouyin() {
        EventReporter.report("Light_GAME", "switch_account", "DOUYIN_AUTH");
        LoginManager.getInstance().loginWithDouyin(activity, new LoginManager.LoginCallback() {
            @Override
            public void onError(int errorCode, String descriptionResId) {
                showError(errorCode, descriptionResId);
                EventReporter.report("Light_GAME",
                        "switch_fail", "DOUYIN_AUTH",
                        "manual",
                        errorCode,
                        2L);
            }

            @Override
            public void onSuccess(String code) {
                if (authManager == null) {
                    authManager = new LoginApi(getActivity());
                }
                // The login result reaches presenter through LoginApi, not this callback.
                authManager.authorizedLogin(presenter, code, ApiRequest.LoginType.LOGIN_TYPE_DY);
            }
        });
    }

    private void cancelSwitchAccount() {
        // A tap while the activity is already finishing does nothing, so a double tap sets the
        // result only once.
        if (!activity.isFinishing()) {
            Intent data = new Intent();
            data.putExtra("error_code", ErrorCode.CANCEL_SWITCH.getCode());
            data.putExtra("error_msg", ErrorCode.CANCEL_SWITCH.getMessage());
            data.putExtra("result_code", "switch_account");
            // The cancel is sent with RESULT_OK, so a caller can only tell it apart through the
            // error_code, error_msg and result_code extras.
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }

    }

    private void switchToSmsLogin() {
        EventReporter.report("Light_GAME", "switch_account", "APP_CLOUD_MOBILE");
        // The remembered-login path needs all three: a logged-in state, a last mobile number, and
        // a non-empty stored value under that number.
        boolean isLogged = AppData.getInstance().isLoggedIn();
        String mobile = AppData.getInstance().getLastMobile();
        String lastPassword = null;
        if (!StringUtils.isEmpty(mobile)) {
            // Preferences are keyed by the mobile number itself and default to an empty string, so
            // a number with no stored value falls through to PhoneLoginFragment.
            lastPassword = AppData.getInstance().getPreferences().getString(mobile, "");
        }
        FragmentFactory.Builder builder;
        // For example, a logged-in user with a last mobile and a stored value goes to
        // SmsLoginFragment with "mobile" filled in, and any missing piece leads to
        // PhoneLoginFragment without it. Both screens get index 5 and the current actionType.
        if (isLogged
                && !StringUtils.isEmpty(mobile)
                && !StringUtils.isEmpty(lastPassword)) {
            logDebug("smsLogin() switch remember login mobile:" + mobile);
            builder = FragmentFactory.create(SmsLoginFragment.class);
            builder.put("index", 5);
            builder.put("action_type", actionType);
            builder.put("mobile", mobile);
        } else {
            logDebug("smsLogin() switch sms login");
            builder = FragmentFactory.create(PhoneLoginFragment.class);
            builder.put("index", 5);
            builder.put("action_type", actionType);
        }

        pushFragment(builder.build());
    }

    /**
     * Same flow as loginWithDouyin but with the TT login type. Failures are reported with 1L where
     * the DY path uses 2L.
     */
    private void loginWithToutiao() {
        EventReporter.report("Light_GAME", "switch_account", "TOUTIAO_AUTH");
        LoginManager.getInstance().loginWithToutiao(activity, new LoginManager.LoginCallback() {
            @Override
            public void onError(int errorCode, String descriptionResId) {
                showError(errorCode, descriptionResId);
                EventReporter.report("Light_GAME",
                        "switch_fail", "TOUTIAO_AUTH",
                        "manual",
                        errorCode,
                        1L);
            }

            @Override
            public void onSuccess(String code) {
                if (authManager == null) {
                    authManager = new LoginApi(getActivity());
                }
                authManager.authorizedLogin(presenter, code, ApiRequest.LoginType.LOGIN_TYPE_TT);
            }
        });
    }

    private void underlineText(TextView txtView) {
        // setFlags replaces all paint flags with the underline flag alone, and setAntiAlias then
        // turns anti-aliasing back on.
        txtView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtView.getPaint().setAntiAlias(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getInstance().getResId("layout", "lg_tt_ss_switch_account_layout"), container, false);

        closeBtnIv = view.findViewById(ResourceUtils.getInstance().getResId("id", "btn_close"));
        smsLoginBtnIv = view.findViewById(ResourceUtils.getInstance().getResId("id", "sms_login_btn_iv"));
        ttLoginBtnIv = view.findViewById(ResourceUtils.getInstance().getResId("id", "tt_login_btn_iv"));
        dyLoginBtnIv = view.findViewById(ResourceUtils.getInstance().getResId("id", "dy_login_btn_iv"));
        ttLoginBtn = view.findViewById(ResourceUtils.getInstance().getResId("id", "tt_login_btn"));
        dyLoginBtn = view.findViewById(ResourceUtils.getInstance().getResId("id", "dy_login_btn"));
        smsLoginBtn = view.findViewById(ResourceUtils.getInstance().getResId("id", "sms_login_btn"));
        userAgreementBtn = view.findViewById(ResourceUtils.getInstance().getResId("id", "btn_user_agreement"));
        userServiceBtn = view.findViewById(ResourceUtils.getInstance().getResId("id", "btn_user_service"));

        underlineText(userAgreementBtn);
        underlineText(userServiceBtn);
        // Called only after every view above is bound, since the listeners dereference each of
        // them.
        initClickListeners();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, actionType keeps its existing value. With a bundle that lacks the
            // key, it becomes "action_type_switch".
            actionType = arguments.getString("action_type", "action_type_switch");
        }
        // Reported once per fragment creation, before the view exists.
        EventReporter.report("Light_GAME", "window_show", "switch_account");
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press, so the close button is this screen's own exit.
        return true;
    }
}

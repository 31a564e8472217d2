/*
 * Shows the account-binding window and turns each choice into a bind request or an exit. The
 * bindToutiao and bindDouyin paths first get a token from LoginManager. They then pass that token,
 * with AppData's open id, to authManager.bindAccount through bindHandler, which reports back to
 * this fragment as its AuthCallback.Listener. The SMS path instead pushes PhoneLoginFragment in
 * bind mode, and closing or pressing back goes through cancelBind. Views are looked up in
 * onCreateView, but activity and bindHandler are only set in onActivityCreated, so the bind paths
 * depend on that call having run.
 */
package login.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sdk.util.AuthCallback;
import sdk.util.AuthHandler;
import sdk.util.ResourceUtils;
import sdk.api.ApiUrls;
import login.request.ApiRequest;
import login.util.EventReporter;
import login.util.FragmentFactory;

import app.login2.LoginManager;
import app.login.data.AppData;

/**
 * Bind Account Fragment
 *
 */
public class BindAccountFragment extends BaseMobileFragment implements AuthCallback.Listener {
    private ImageView closeButton;
    private ImageView ttBindButton;
    private ImageView douyinBindButton;
    private ImageView smsBindButton;
    private TextView ttBindText;
    private TextView douyinBindText;
    private TextView smsBindText;
    private TextView userAgreementView;
    private TextView userServiceView;
    /**
     * Set in onActivityCreated and passed to LoginManager as the host for its login flows.
     */
    private Activity activity;
    /**
     * Created in onActivityCreated with this fragment as its listener, and handed to every
     * authManager.bindAccount call made here.
     */
    protected AuthHandler bindHandler;

    
    /**
     * Each bind option has an icon and a text label wired to the same method, so both must be
     * found in the layout or setOnClickListener fails on null.
     */
    private void initClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelBind();
            }
        });
        ttBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindToutiao();
            }
        });
        douyinBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindDouyin();
            }
        });
        smsBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindSms();
            }
        });
        ttBindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindToutiao();
            }
        });
        douyinBindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindDouyin();
            }
        });
        smsBindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindSms();
            }
        });

        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both legal links report a click event, then open the page in a web fragment
                // titled with a string resource looked up by name; the trailing 7 is passed
                // through unchanged.
                EventReporter.report("Light_GAME", "click_button", "user_agreement",
                        0, 3L);
                openWebFragment(ApiUrls.DEAL_URL,
                        getString(ResourceUtils
                                .getInstance().getIdentifier("string", "tt_ss_user_agreement")),
                        7);
            }
        });
        userServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.report("Light_GAME", "click_button", "phone_privacy",
                        0, 3L);
                openWebFragment(ApiUrls.CLAUSE_URL,
                        getString(ResourceUtils
                                .getInstance().getIdentifier("string",
                                        "tt_ss_user_service_term")), 7);

            }
        });

    }

    /**
     * Reports the close, then ends the flow as a failed bind with code -1004 and a null third
     * argument; the close button and back press share this one exit path.
     */
    private void cancelBind() {
        logEvent("click_button", "close_bind_account_window");
        onBindFailed(-1004, "取消绑定", null);
    }

    private void bindDouyin() {
        logEvent("click_bind", "DOUYIN_AUTH");
        LoginManager.getInstance().loginWithDouyin(activity,
                new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String token) {
                // The token from the external login and the stored open id form the bind request;
                // the outcome arrives through bindHandler.
                authManager.bindAccount(bindHandler, ApiRequest.LoginType.LOGIN_TYPE_DY,
                        AppData.getInstance().getOpenId(), token);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showError(errorCode, errorMsg);
                // The last trackEvent argument is 2 on this path, which differs from the 1 used by
                // bindToutiao.
                trackEvent("bind_fail", errorCode, ApiRequest.LoginType.LOGIN_TYPE_DY, 2L);
            }
        });
    }

    private void bindSms() {
        logDebug("smsBind()");
        logEvent("click_bind", "APP_CLOUD_MOBILE");
        // Reuses the phone screen with action_type set to bind; PhoneLoginFragment reads that key
        // in onCreate and later forwards it to SmsCodeFragment.
        FragmentFactory.Builder builder = FragmentFactory
                .create(PhoneLoginFragment.class);
        builder.put("index", 1);
        builder.put("action_type", "action_type_bind");
        pushFragment(builder.build());
    }


    private void bindToutiao() {
        logEvent("click_bind", "TOUTIAO_AUTH");
        LoginManager.getInstance().loginWithToutiao(activity,
                new LoginManager.LoginCallback() {

            @Override
            public void onSuccess(String token) {
                authManager.bindAccount(bindHandler,
                        ApiRequest.LoginType.LOGIN_TYPE_TT,
                        AppData.getInstance().getOpenId(), token);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showError(errorCode, errorMsg);
                // 埋点
                trackEvent("bind_fail", errorCode, ApiRequest.LoginType.LOGIN_TYPE_TT, 1L);
            }
        });

    }

    private void underlineText(TextView text) {
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // anti-aliasing has to be switched back on right after.
        text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        text.getPaint().setAntiAlias(true);
    }

    private void logEvent(String eventName, String eventSource) {
        EventReporter.report("Light_GAME", eventName, eventSource);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are resolved by name at run time through ResourceUtils; a name that
        // is not found gives a null view, and the listener setup below then fails.
        View v = inflater.inflate(ResourceUtils.getInstance()
                .getIdentifier("layout", "lg_tt_ss_bind_account_layout"), container, false);
        closeButton = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_close"));
        ttBindButton = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "tt_bind_btn"));
        douyinBindButton = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "dy_bind_btn"));
        smsBindButton = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "sms_bind_btn"));
        ttBindText = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "tt_bind_tv"));
        douyinBindText = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "dy_bind_tv"));
        smsBindText = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "sms_bind_tv"));
        userAgreementView = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_user_agreement"));
        userServiceView = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_user_service"));
        underlineText(userAgreementView);
        underlineText(userServiceView);

        // Must come after all the lookups above, because every listener is attached to one of
        // these fields.
        initClickListeners();
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        // Without an activity, bindHandler stays null and the window_show event is not reported.
        if (activity == null) return;
        bindHandler = new AuthHandler(this);
        logEvent("window_show", "bind_account");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    

    @Override
    public boolean onBackPressed() {
        // Back press takes the same cancel path as the close button and returns true.
        cancelBind();
        return true;
    }

}

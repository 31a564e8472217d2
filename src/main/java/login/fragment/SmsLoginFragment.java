/*
 * Lets a user log in again with a phone number whose login data was saved on this device. The
 * screen shows the number, and the login button looks up the data saved in preferences under that
 * number, loads it into AppData and calls LoginApi.autoLogin with the token it just loaded. The
 * arguments supply the number and an action type in onCreate, before onCreateView puts the number
 * on screen. The modify link pushes PhoneLoginFragment with the same action type so that a
 * different number can be entered, and the back key is consumed.
 */
package login.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.log.AppLogger;
import app.login.data.AppData;
import common.config.AppConfig;
import sdk.api.login.LoginApi;
import login.util.EventReporter;
import login.util.FragmentFactory;
import sdk.util.AuthCallback;
import sdk.util.ResourceUtils;
import sdk.util.StringUtils;

/**
 * 免密登录。
 */
public class SmsLoginFragment extends BaseMobileFragment implements AuthCallback.Listener {

    /**
     * Stays null when the fragment has no arguments. It is also the preferences key that the login
     * click looks up.
     */
    private String mobile;
    private TextView loginButton;
    private TextView modifyView;
    private TextView phoneView;
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(ResourceUtils.getInstance().getIdentifier("layout", "lg_tt_ss_switch_sms_login_layout"), container, false);
        loginButton = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_login"));
        modifyView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "tv_modify"));
        phoneView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "phone"));
        // Keeps the layout's own text when no number was passed.
        if (!StringUtils.isEmpty(mobile)) {
            phoneView.setText(mobile);
        }


        initClickListeners();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Missing keys fall back to an empty number and to the switch action type.
            mobile = bundle.getString("mobile", "");
            actionType = bundle.getString("action_type", "action_type_switch");

        }
    }

    private void initClickListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is the lookup key. An empty result means nothing was saved, and then
                // the click only logs itself.
                String info = AppData.getInstance().getPreferences().getString(mobile, "");
                if (!StringUtils.isEmpty(info)) {
                    AppData.getInstance().loadData(info);
                    EventReporter.reportEvent("Light_GAME", "auto_login", "APP_CLOUD_MOBILE");
                    // The saved data must be loaded before this call, because the login token is
                    // read back from AppData.
                    LoginApi.autoLogin(getActivity().getApplicationContext(), presenter, AppData.getInstance()
                            .getToken(), AppConfig.getBdDid(), AppConfig.getAppId());
                }
                AppLogger.logClick();
            }
        });

        modifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentFactory.Builder fragmentBuilder = FragmentFactory.create(PhoneLoginFragment.class);
                fragmentBuilder.putInt("index", 8);
                // Forwards actionType so the phone screen reports its events for the same scene.
                fragmentBuilder.putString("action_type", actionType);
                pushFragment(fragmentBuilder.build());
            }
        });
    }


    @Override
    public boolean onBackPressed() {
        return true;
    }

}

/*
 * Shows the switch-account variant of the phone login screen, tagged with action_type_switch. Each
 * third-party button runs a LoginManager authorization. On success it performs a normal
 * authorizedLogin with the returned code, first creating a LoginApi for authManager from the
 * current activity if none exists. Closing reports a button event and ends the flow through
 * finishWithSwitch with the CANCEL_SWITCH message. The guest button does nothing.
 */
package login.fragment2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.login2.LoginManager;
import sdk.api.error.ErrorCode;
import login.phone.PhoneLoginBaseFragment;
import login.request.ApiRequest;
import login.util.EventReporter;
import login.util.FragmentFactory;
import sdk.api.login.LoginApi;

public class SwitchAccountFragment extends PhoneLoginBaseFragment {

    /**
     * PhoneLoginPresenter.getActionCode maps action_type_switch to 2.
     */
    public static Fragment newInstance() {
        FragmentFactory.Builder builder = FragmentFactory.create(SwitchAccountFragment.class);
        builder.put("action_type", "action_type_switch");
        return builder.build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Like BindFragment, it reports the window only when isHidden() is false.
        if (!isHidden()){
            reportEvent("new_window_show", "scene_switch_account");
        }
    }

    @Override
    protected void onPrimaryAction() {
        EventReporter.report("Light_GAME", "click_button", "close_switch_account_window");
        // Ends the flow as a cancelled switch, using the message held by ErrorCode.CANCEL_SWITCH.
        finishWithSwitch(ErrorCode.CANCEL_SWITCH.getMessage());
    }

    @Override
    protected void onDouyinClick() {
        EventReporter.report("Light_GAME", "switch_account", "DOUYIN_AUTH");
        final ApiRequest.LoginType loginType = ApiRequest.LoginType.LOGIN_TYPE_DY;
        LoginManager.getInstance().loginWithDouyin(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onError(int errorCode, String errMsg) {
                showError(errorCode, errMsg);
                // The fifth argument is 2 here and 1 in the TT flow, the same values the login and
                // bind screens report.
                EventReporter.report("Light_GAME", "login_other_account_fail", mapLoginType(loginType), "manual", 2, errorCode);
            }
            @Override
            public void onSuccess(String code) {
                // authManager is created on demand from the current activity, so authorizedLogin
                // still runs when the base class left the field null.
                if (authManager == null) {
                    authManager = new LoginApi(getActivity());
                }
                authManager.authorizedLogin(presenter, code, loginType);
            }
        });
    }

    @Override
    protected void onGuestClick() {
    }

    @Override
    protected void onToutiaoClick() {
        EventReporter.report("Light_GAME", "switch_account", "TOUTIAO_AUTH");
        final ApiRequest.LoginType loginType = ApiRequest.LoginType.LOGIN_TYPE_TT;
        LoginManager.getInstance().loginWithToutiao(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onError(int errorCode, String errMsg) {
                showError(errorCode, errMsg);
                EventReporter.report("Light_GAME", "login_other_account_fail", mapLoginType(loginType), "manual", 1, errorCode);
            }
            @Override
            public void onSuccess(String code) {
                // Same on-demand creation as in the DY flow, so both buttons work whichever runs
                // first.
                if (authManager == null) {
                    authManager = new LoginApi(getActivity());
                }
                authManager.authorizedLogin(presenter, code,loginType);
            }
        });
    }
}

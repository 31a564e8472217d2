/*
 * Shows the account-binding variant of the phone login screen, tagged with action_type_bind. Each
 * of the two third-party buttons runs a LoginManager authorization. On success, the returned code
 * and the openId stored in AppData go to authManager.bindAccount, and presenter receives the
 * result. On failure, the error is shown and a login_other_account_fail event is reported. The
 * guest button does nothing, and the primary action ends the flow as a failed bind.
 */
package login.fragment2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.login.data.AppData;
import app.login2.LoginManager;
import login.phone.PhoneLoginBaseFragment;
import login.request.ApiRequest;
import login.util.EventReporter;
import login.util.FragmentFactory;

public class BindFragment extends PhoneLoginBaseFragment {

    /**
     * PhoneLoginPresenter.getActionCode maps action_type_bind to 3 for captcha reports.
     */
    public static Fragment newInstance() {
        FragmentFactory.Builder builder = FragmentFactory.create(BindFragment.class);
        builder.put("action_type", "action_type_bind");
        return builder.build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the window only when isHidden() is false, which is the opposite of LoginFragment.
        if (!isHidden()){
            reportEvent("new_window_show", "guest_binding");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onPrimaryAction() {

        // Closing is reported through onBindFailed with code -1004 and a fixed message, so the
        // caller sees the bind end as a failure, not as a success or a plain close.
        onBindFailed(-1004, "取消绑定", null);
    }

    @Override
    protected void onDouyinClick() {
        reportEvent("click_bind", "DOUYIN_AUTH");
        final ApiRequest.LoginType loginType = ApiRequest.LoginType.LOGIN_TYPE_DY;
        LoginManager.getInstance().loginWithDouyin(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onError(int errorCode, String errMsg) {
                showError(errorCode, errMsg);
                // The fifth argument is 2 for this flow and 1 for the TT flow, so the two failure
                // kinds stay apart in reports.
                EventReporter.report("Light_GAME", "login_other_account_fail", mapLoginType(loginType), "manual", 2, errorCode);
            }
            @Override
            public void onSuccess(String code) {
                // The new authorization code is bound to the account whose openId is currently
                // stored in AppData.
                authManager.bindAccount(presenter, loginType, AppData.getInstance().getOpenId(), code);
            }
        });
    }

    @Override
    protected void onGuestClick() {
    }

    @Override
    protected void onToutiaoClick() {
        reportEvent("click_bind", "TOUTIAO_AUTH");
        final ApiRequest.LoginType loginType = ApiRequest.LoginType.LOGIN_TYPE_TT;
        LoginManager.getInstance().loginWithToutiao(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onError(int errorCode, String errMsg) {
                showError(errorCode, errMsg);
                EventReporter.report("Light_GAME", "login_other_account_fail", mapLoginType(loginType), "manual", 1, errorCode);
            }
            @Override
            public void onSuccess(String code) {
                authManager.bindAccount(presenter, loginType, AppData.getInstance().getOpenId(), code);
            }
        });
    }
}

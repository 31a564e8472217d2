/*
 * Drives the login screen. It shows the visitor entry, starts a third-party authorization or a
 * guest login from the matching button, and finishes the result messages that arrive through
 * handleMessage. A guest tap first tries auto-login with the saved user data. If the server
 * rejects that with one of three codes, the saved autoLogin flag is cleared and a fresh guest
 * login starts in its place. Guest and auto-login results are handled here, while other what-10
 * and what-11 messages fall through to the base class.
 */
package login.fragment2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import account.antiaddiction.RealNameManager;
import common.config.AppConfig;
import app.log.AppLogger;
import app.login.data.AppData;
import app.login2.LoginManager;
import com.ss.union.login.sdk.model.LoginInfo;
import login.phone.PhoneLoginBaseFragment;
import login.request.ApiRequest;
import login.request.AutoLoginRequest;
import login.request.GuestLoginRequest;
import login.util.EventReporter;
import login.util.FragmentFactory;
import sdk.api.login.LoginApi;

public class LoginFragment extends PhoneLoginBaseFragment {

    /**
     * Kept after onGuestClick so that a failed auto-login can turn off autoLogin and save
     * it back.
     */
    private LoginInfo loginInfo;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the window only when isHidden() is true, which is the opposite of the bind and switch
        // screens.
        if (isHidden()){
            reportEvent("new_window_show", "login_box");
        }
    }

    /**
     * PhoneLoginPresenter.getActionCode maps action_type_login to 1.
     */
    public static Fragment newInstance() {
        FragmentFactory.Builder builder = FragmentFactory.create(LoginFragment.class);
        builder.put("action_type", "action_type_login");
        return builder.build();
    }

    @Override
    protected void updateTheme() {
        super.updateTheme();
        // The bind and switch screens do not override updateTheme, so only this screen forces the
        // guest entry visible after the base theme is applied.
        visitorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPrimaryAction() {

        // Closing the window ends the flow as a cancelled login through finishWithLogin with a
        // fixed message.
        finishWithLogin("用户取消登录");
    }

    @Override
    protected void onDouyinClick() {
        EventReporter.report("Light_GAME", "click_login", "DOUYIN_AUTH");
        final ApiRequest.LoginType loginType = ApiRequest.LoginType.LOGIN_TYPE_DY;
        LoginManager.getInstance().loginWithDouyin(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onError(int errorCode, String errMsg) {
                showError(errorCode, errMsg);
                EventReporter.report("Light_GAME", "login_other_account_fail", mapLoginType(loginType), "manual", 2, errorCode);
            }
            @Override
            public void onSuccess(String code) {
                // Only the authorization code and type are passed on; the login result comes back
                // through presenter, not through this callback.
                authManager.authorizedLogin(presenter, code, loginType);
            }
        });
    }

    @Override
    protected void onToutiaoClick() {
        EventReporter.report("Light_GAME", "click_login", "TOUTIAO_AUTH");
        final ApiRequest.LoginType loginType = ApiRequest.LoginType.LOGIN_TYPE_TT;
        LoginManager.getInstance().loginWithToutiao(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onError(int errorCode, String errMsg) {
                showError(errorCode, errMsg);
                EventReporter.report("Light_GAME", "login_other_account_fail", mapLoginType(loginType), "manual", 1, errorCode);
            }
            @Override
            public void onSuccess(String code) {
                if (authManager != null) {
                    authManager.authorizedLogin(presenter, code,loginType);
                }
            }
        });
    }

    @Override
    protected void onGuestClick() {
        EventReporter.report("Light_GAME", "click_login", "GUEST");
        showLoadingDialog();
        // Auto-login runs only when saved data exists and still has autoLogin. Otherwise a
        // fresh guest login starts.
        loginInfo = AppData.getInstance().readUserDataFromSd(getActivity());
        if (loginInfo != null && loginInfo.autoLogin) {
            AppLogger.logAutoLogin();
            EventReporter.report("Light_GAME", "auto_login", "GUEST");
            // Auto-login reuses the saved token and userId together with the device id from
            // AppConfig. Its result returns as an AutoLoginRequest message under what 11 when it
            // fails.
            LoginApi.autoLogin(getActivity().getApplicationContext(), presenter, loginInfo.account.token, AppConfig.getBdDid(), loginInfo.account.userId);
        } else {
            AppLogger.logGuestLogin();
            // Its result arrives in handleMessage as a GuestLoginRequest, under what 10 on success
            // or 11 on failure.
            LoginApi.guestLogin(getActivity().getApplicationContext(), presenter);
        }
    }


    /**
     * Reports the failure with the request's logId, then branches on the code. For 50000 it ends
     * the flow through finishWithError and notifies RealNameManager. Any other code only shows the
     * error and leaves the screen open.
     */
    private void handleGuestLoginError(GuestLoginRequest loginRequest) {
        int errorCode = loginRequest.errorCode;
        EventReporter.report("Light_GAME", "login_fail", "GUEST", "manual", errorCode, 6L, loginRequest.logId);
        if (errorCode == 50000) {
            finishWithError(errorCode, loginRequest.errorMessage, "login");

            RealNameManager.getInstance().notifyActivity(getActivity());
        } else {
            showError(loginRequest.errorCode, loginRequest.errorMessage);

        }
    }

    @Override
    public void handleMessage(Message msg) {
        // getActivity() is null when the fragment is not attached, and the message is then dropped
        // because later steps pass the activity on.
        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        switch (msg.what) {
            // 登录成功
            case 10:
                // Only guest results are finished here; any other object under what 10 breaks out
                // to super.handleMessage.
                if(msg.obj instanceof GuestLoginRequest){
                    dismissLoadingDialog();
                    GuestLoginRequest loginRequest = (GuestLoginRequest) msg.obj;
                    EventReporter.report("Light_GAME", "login_success", "GUEST", "manual");
                    // onLoginSuccess runs before super.handleLoginResult, and the return keeps the
                    // message from also reaching super.handleMessage.
                    onLoginSuccess(loginRequest.loginResult, "login");
                    super.handleLoginResult(msg);
                    return;
                }
                break;
            case 11:
                // The loading dialog is dismissed for every failure message, whatever object it
                // carries.
                dismissLoadingDialog();
                if(msg.obj instanceof GuestLoginRequest){
                    GuestLoginRequest loginRequest = (GuestLoginRequest) msg.obj;
                    // On failure the base handleLoginResult runs before the guest error is
                    // handled.
                    super.handleLoginResult(msg);
                    handleGuestLoginError(loginRequest);
                    return;
                }
                if(msg.obj instanceof AutoLoginRequest){
                    AutoLoginRequest result = (AutoLoginRequest) msg.obj;
                    // The codes 10000, 10001 and 10010 make the screen drop auto-login and fall
                    // back to guest; any other code is only shown. For example, 10001 clears
                    // loginInfo.autoLogin, saves it and starts guestLogin, while 500 only calls
                    // showError.
                    if(result.errorCode != 10000 &&
                            result.errorCode != 10001 &&
                            result.errorCode != 10010){
                        showError(result.errorCode, result.errorMessage);
                    }else {
                        // loginInfo was set by onGuestClick. Saving it with autoLogin false makes
                        // the next guest tap skip auto-login and call guestLogin directly.
                        if (loginInfo != null) {
                            loginInfo.autoLogin = false;
                            AppData.getInstance().saveUserDataToSd(getActivity(), loginInfo);
                        }
                        // 回退为游客登录
                        LoginApi.guestLogin(getActivity().getApplicationContext(), presenter);
                    }
                    // The failure is reported and logged in both branches, even when a fallback
                    // guest login has just been started.
                    EventReporter.report("Light_GAME", "login_fail", mapLoginType(result.loginType), "manual", result.errorCode, 6L, result.logId);
                    AppLogger.logLoginFail(result.errorCode, result.errorMessage);
                    return;
                }
                break;
            default:
                // Any other message type is consumed here and never reaches the base class.
                return;
        }
        // 其余情况，走父类的处理流程
        super.handleMessage(msg);
    }

}

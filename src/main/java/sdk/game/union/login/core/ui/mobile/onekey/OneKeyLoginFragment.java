/*
 * One-key login screen. newInstance tags the fragment with the login action, and the two getters
 * name its text resources. Timeout, failure, a finished result and the other-way button all
 * replace it with LoginFragment, while the primary action ends the login with a cancel message.
 */
package sdk.game.union.login.core.ui.mobile.onekey;

import androidx.fragment.app.Fragment;

import login.fragment2.LoginFragment;
import login.util.FragmentFactory;
import sytarex.ui.OneKeyBaseFragment;

/**
 * 一键登录页面：获取不到本机号码或一键登录失败时，转到其他方式登录页面
 */
public class OneKeyLoginFragment extends OneKeyBaseFragment {

    public static Fragment newInstance() {
        FragmentFactory.Builder builder = FragmentFactory.create(OneKeyLoginFragment.class);
        builder.put("action_type", "action_type_login");
        return builder.build();
    }

    @Override
    protected String getOneKeyTextName() {
        return "lg_onekey_login";
    }

    @Override
    protected String getOtherWayTextName() {
        return "lg_login_otherway";
    }

    @Override
    protected void onAuthTimeout() {
        replaceFragment(LoginFragment.newInstance());
    }

    @Override
    protected void onAuthFailed(String code, String msg) {
        replaceFragment(LoginFragment.newInstance());
    }

    @Override
    protected void finishWithResult(String code, String msg) {
        replaceFragment(LoginFragment.newInstance());
    }

    @Override
    protected void onOtherAccountClick() {
        super.onOtherAccountClick();
        // The base handling runs before the screen is swapped.
        replaceFragment(LoginFragment.newInstance());
    }

    @Override
    protected void onPrimaryAction() {
        // Unlike the bind screen, cancelling here passes only a message, with no numeric code.
        finishWithLogin("用户取消登录");
    }
}

/*
 * One-key account-switch screen. newInstance tags the fragment with the switch action, and the two
 * getters name its text resources. Timeout, failure, a finished result and the other-way button
 * all replace it with SwitchAccountFragment, while the primary action ends the switch as
 * cancelled.
 */
package sdk.game.union.login.core.ui.mobile.onekey;

import androidx.fragment.app.Fragment;

import sdk.api.error.ErrorCode;
import login.fragment2.SwitchAccountFragment;
import login.util.FragmentFactory;
import sytarex.ui.OneKeyBaseFragment;

/**
 * 一键切换账号页面：获取不到本机号码或一键登录失败时，转到其他方式切换页面
 */
public class OneKeyPhoneFragment extends OneKeyBaseFragment {

    public static Fragment newInstance() {
        FragmentFactory.Builder builder = FragmentFactory.create(OneKeyPhoneFragment.class);
        builder.put("action_type", "action_type_switch");
        return builder.build();
    }

    @Override
    protected String getOneKeyTextName() {
        return "lg_onekey_switch";
    }

    @Override
    protected String getOtherWayTextName() {
        return "lg_switch_otherway";
    }

    @Override
    protected void onAuthTimeout() {
        replaceFragment(SwitchAccountFragment.newInstance());
    }

    @Override
    protected void onAuthFailed(String code, String msg) {
        replaceFragment(SwitchAccountFragment.newInstance());
    }

    @Override
    protected void finishWithResult(String code, String msg) {
        replaceFragment(SwitchAccountFragment.newInstance());
    }

    @Override
    protected void onOtherAccountClick() {
        super.onOtherAccountClick();
        // The base handling runs before the screen is swapped.
        replaceFragment(SwitchAccountFragment.newInstance());
    }

    @Override
    protected void onPrimaryAction() {
        // Only the enum's message is passed on; its code -1004 is not.
        finishWithSwitch(ErrorCode.CANCEL_SWITCH.getMessage());
    }
}

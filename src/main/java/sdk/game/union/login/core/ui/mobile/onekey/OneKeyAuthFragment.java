/*
 * Guest phone-binding screen on the one-key flow. newInstance tags the fragment with the bind
 * action, and the two getters name its text resources. Timeout, failure, a finished result and the
 * other-way button all replace it with BindFragment, while the primary action reports a cancel.
 */
package sdk.game.union.login.core.ui.mobile.onekey;

import androidx.fragment.app.Fragment;

import login.fragment2.BindFragment;
import login.util.FragmentFactory;
import sytarex.ui.OneKeyBaseFragment;

/**
 * 游客一键绑定手机号页面：获取不到本机号码或一键登录失败时，转到其他方式绑定页面
 */
public class OneKeyAuthFragment extends OneKeyBaseFragment {

    public static Fragment newInstance() {
        FragmentFactory.Builder builder = FragmentFactory.create(OneKeyAuthFragment.class);
        builder.put("action_type", "action_type_bind");
        return builder.build();
    }

    @Override
    protected String getOneKeyTextName() {
        return "lg_onekey_bind";
    }

    @Override
    protected String getOtherWayTextName() {
        return "lg_bind_otherway";
    }

    @Override
    protected void onAuthTimeout() {
        replaceFragment(BindFragment.newInstance());
    }

    @Override
    protected void onAuthFailed(String code, String msg) {
        replaceFragment(BindFragment.newInstance());
    }

    @Override
    protected void finishWithResult(String code, String msg) {
        replaceFragment(BindFragment.newInstance());
    }

    @Override
    protected void onOtherAccountClick() {
        // The base handling runs before the screen is swapped.
        super.onOtherAccountClick();
        replaceFragment(BindFragment.newInstance());
    }

    @Override
    protected void onPrimaryAction() {
        // -1004 is the same code as ErrorCode.CANCEL_SWITCH, here with a cancel-binding text.
        onBindFailed(-1004, "取消绑定", null);
    }
}

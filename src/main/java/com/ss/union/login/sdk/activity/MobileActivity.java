/*
 * Hosts the SDK's login, announcement, preview, anti-addiction, real-name and payment screens in a
 * single fragment container. The static start helpers launch this activity through
 * ActivityLauncher.Builder with an integer "flow_type" extra and the extras each flow needs.
 * initViews, and later onNewIntent, read that extra (default 9) and showFragmentForFlow maps it to
 * one fragment. openFragment places that fragment in fragment_container with slide animations, and
 * flow types it does not list finish the activity with RESULT_OK. Back presses go to AuthCallback
 * first, then pop the fragment back stack, and close through ActivityLauncher once the stack is
 * empty.
 */
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ss.union.login.sdk.model.Announce;
import com.ss.union.login.sdk.model.LoginResultParser;
import com.ss.union.sdk.video.preview.HqVideoPreviewFragment;
import com.ss.union.sdk.video.preview.MvPreviewFragment;
import com.ss.union.sdk.video.preview.VideoPreviewFragment;

import sdk.game.union.ads.share.VideoShareModel;

import app.effect.capture.ScreenCaptureFragment;
import app.login.data.AppData;

import sdk.game.union.login.core.launch.ActivityLauncher;
import sdk.game.union.login.core.launch.ActivityLauncher.Builder;
import login.util.FragmentFactory;
import sdk.game.union.login.core.ui.mobile.onekey.OneKeyAuthFragment;
import sdk.game.union.login.core.ui.mobile.onekey.OneKeyLoginFragment;
import sdk.game.union.login.core.ui.mobile.onekey.OneKeyPhoneFragment;

import login.fragment.AnnounceFragment;
import login.fragment.AntiAddictionFragment;
import login.fragment.BaseMobileFragment;
import login.fragment.BindAccountFragment;
import login.fragment.GuestSwitchFragment;
import login.fragment.LoginSelectFragment;
import login.fragment.PayFragment;
import login.fragment.PhoneLoginFragment;
import login.fragment.RealNameAuthFragment;
import login.fragment.SmsLoginFragment;
import login.fragment.SwitchAccountFragment;

import sdk.util.AuthCallback;
import sdk.util.Logger;
import sdk.util.ResourceUtils;

import ui.base.BaseTitleBarActivity;

import java.util.ArrayList;

public class MobileActivity extends BaseTitleBarActivity {
    public static final String TAG = MobileActivity.class.getSimpleName();

    /**
     * Flow 10 maps to OneKeyLoginFragment in showFragmentForFlow.
     */
    public static void start(Activity activity, int requestCode) {
        startWithFlow(activity, requestCode, 10);
    }

    /**
     * flowType must be one of 10 to 19 for a screen to appear; any other value makes the activity
     * finish with RESULT_OK as soon as its views are set up.
     */
    public static void startWithFlow(Activity activity, int requestCode, int flowType) {
        Builder builder = Builder.from(activity);
        builder.target(MobileActivity.class);
        builder.putExtra("flow_type", flowType);
        builder.requestCode(requestCode);
        builder.start();
    }

    /**
     * The request code is fixed at 19, like the flow type, whatever the caller expects. The title
     * extra is the fixed cashier-desk label that flow 19 hands to PayFragment with the URL, order
     * number and refer.
     */
    public static void startCashDesk(Activity activity, String cashDeskH5Url, String orderNo, String refer) {
        Builder builder = Builder.from(activity);
        builder.target(MobileActivity.class);
        builder.putExtra("flow_type", 19);
        builder.putExtra("cash_desk_h5_url", cashDeskH5Url);
        builder.putExtra("order_no", orderNo);
        builder.putExtra("refer", refer);
        builder.putExtra("pay_title", "收银台");
        builder.requestCode(19);
        builder.start();
    }

    /**
     * The "type" extra is not read on its own; flow 18 passes the whole extras bundle, "type"
     * included, as the arguments of AntiAddictionFragment.
     */
    public static void startWithType(Context context, int type) {
        Builder builder = Builder.from(context);
        builder.target(MobileActivity.class);
        builder.putExtra("flow_type", 18);
        builder.putExtra("type", type);
        builder.requestCode(18);
        builder.start();
    }

    /**
     * The list is read back in flow 13 with getParcelableArrayListExtra and shown from index 0.
     */
    private static void startWithAnnounces(Context context, int requestCode, int flowType, ArrayList<Announce> announces) {
        Builder builder = Builder.from(context);
        builder.target(MobileActivity.class);
        builder.putExtra("flow_type", flowType);
        builder.putExtra("announces", announces);
        builder.requestCode(requestCode);
        builder.start();
    }

    /**
     * Uses the Activity overload of Builder.from when the context is an activity, otherwise the
     * Context one. authorInfo is merged into the extras, and flow 17 passes all extras to
     * RealNameAuthFragment: user, can_not_closed, from_login, real_name_type, flow_type and the
     * authorInfo keys.
     */
    public static void startLogin(Context context, int requestCode, LoginResultParser user, boolean fromLogin, Bundle authorInfo, boolean canNotClosed,int realNameType) {
        Builder builder;
        if (context instanceof Activity) {
            builder = Builder.from((Activity) context);
        } else {
            builder = Builder.from(context);
        }
        builder.target(MobileActivity.class);
        builder.putExtra("flow_type", 17);
        builder.putExtra("user", user);
        builder.putExtra("can_not_closed", canNotClosed);
        builder.putExtra("from_login", fromLogin);
        builder.putExtra("real_name_type",realNameType);
        builder.requestCode(requestCode);
        builder.withExtras(authorInfo);
        builder.start();
    }

    public static void startAnnounces(Context context, int requestCode, ArrayList<Announce> announces) {
        startWithAnnounces(context, requestCode, 13, announces);
    }

    /**
     * Chooses one fragment per flow type and pushes it. Three cases end without a push: flow 11
     * pushes its own fragment, flow 16 with an unknown preview type returns, and unlisted flows
     * finish. For example, flow 16 with type 3 reads the "paths" string array and shows
     * MvPreviewFragment.
     */
    private void showFragmentForFlow(Intent intent, int flowType) {
        Fragment fragment = null;
        switch (flowType) {
            case 10:
                fragment = OneKeyLoginFragment.newInstance();
                break;
            case 11:
                showSwitchFragment();
                return;
            case 12:
                fragment = OneKeyAuthFragment.newInstance();
                break;
            case 13:
                fragment = AnnounceFragment.newInstance(intent.getParcelableArrayListExtra("announces"), 0);
                break;
            case 14:
                fragment = new PhoneLoginFragment();
                break;
            case 15:
                fragment = new ScreenCaptureFragment();
                break;
            case 16: {
                // A missing intent ends this flow without showing anything.
                if (intent == null) {
                    return;
                }
                int type = intent.getIntExtra("type", 0);
                switch (type) {
                    case 1:
                        String path = intent.getStringExtra("path");
                        fragment = VideoPreviewFragment.newInstance(path, type);
                        break;
                    case 3:
                        String[] paths = intent.getStringArrayExtra("paths");
                        fragment = MvPreviewFragment.newInstance(paths, type);
                        break;
                    case 2:
                        VideoShareModel.ShareVideoItem hq_video = intent.getParcelableExtra("hq_video");
                        fragment = HqVideoPreviewFragment.newInstance(type, hq_video);
                        break;
                    // An unknown preview type returns without pushing a fragment and without
                    // finishing, so the container stays empty.
                    default:
                        return;
                }
            }
            break;
            case 17: {
                // With no intent, RealNameAuthFragment receives null extras.
                Bundle extras = intent != null ? intent.getExtras() : null;
                fragment = RealNameAuthFragment.newInstance(extras);
                break;
            }
            case 18:{
                // The whole extras bundle, flow_type and type included, becomes the fragment's
                // arguments.
                Bundle arg = intent.getExtras();
                FragmentFactory.Builder builder=FragmentFactory.create(AntiAddictionFragment.class);
                builder.withArgs(arg);
                fragment=builder.build();
            }
                break;
            case 19: {
                fragment = PayFragment.newInstance(intent.getStringExtra("cash_desk_h5_url"),
                        intent.getStringExtra("order_no"),
                        intent.getStringExtra("refer"),
                        intent.getStringExtra("pay_title"));
            }
            break;
            default:
                // Also reached with the default 9 when the launching intent has no flow_type.
                setResult(RESULT_OK);
                finish();
                return;
        }

        pushFragment(fragment);
    }

    /**
     * Maps a screen type to its fragment class: 1, 3, 5, 7 and 8 have one, and every other value
     * returns null, which callers must handle.
     */
    public static Class<? extends BaseMobileFragment> fragmentClassFor(final int type) {
        switch (type) {
            case 1:
                return LoginSelectFragment.class;
            case 3:
                return PhoneLoginFragment.class;
            case 5:
                return SwitchAccountFragment.class;
            case 7:
                return BindAccountFragment.class;
            case 8: {
                return SmsLoginFragment.class;
            }
            default:
                return null;
        }
    }

    /**
     * Sets the enter, exit, pop-enter and pop-exit animations. They are looked up by resource name
     * at run time through ResourceUtils, so the anim resources must exist under those names.
     */
    private FragmentTransaction createTransaction() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(ResourceUtils.getInstance().getIdentifier("anim", "slide_in_right"),
                ResourceUtils.getInstance().getIdentifier( "anim", "slide_out_left"), ResourceUtils.getInstance().getIdentifier("anim", "slide_in_left"), ResourceUtils.getInstance().getIdentifier("anim", "slide_out_right"));
        return transaction;
    }

    private boolean isGuestLoggedIn() {
        return AppData.getInstance().isGuestLogin();
    }

    /**
     * Guest sessions get GuestSwitchFragment with action_type "action_type_switch"; everyone else
     * gets OneKeyPhoneFragment.
     */
    private void showSwitchFragment() {
        Fragment fragment;
        //已经登录了，则展示对内的切换功能，否则是对外的手机号登录功能
        if (isGuestLoggedIn()) {
            FragmentFactory.Builder builder = FragmentFactory.create(GuestSwitchFragment.class);
            builder.putArg("action_type", "action_type_switch");
            fragment =builder.build();
        } else {
            fragment = OneKeyPhoneFragment.newInstance();
        }
        pushFragment(fragment);
    }

    /**
     * Hides the origin instead of replacing it, so it keeps its view and state. Popping the back
     * stack removes destFragment and shows the origin again. The simple class name is both the
     * fragment tag and the back stack entry name.
     */
    public void replaceFragment(Fragment originFragment, Fragment destFragment) {
        String fragmentTag = destFragment.getClass().getSimpleName();

        FragmentTransaction transaction = createTransaction();

        transaction.hide(originFragment);
        transaction.add(ResourceUtils.getInstance().getIdentifier( "id", "fragment_container"),
                destFragment, fragmentTag);
        transaction.addToBackStack(fragmentTag);
        transaction.commit();
    }

    /**
     * Fragments are tagged by simple class name. Only the branch where fragments already exist adds
     * the transaction to the back stack. When uniqueInStack is set and the back stack is not empty, the given
     * fragment is ignored and the stack is popped instead.
     */
    public void openFragment(Fragment fragment, boolean uniqueInStack) {
        FragmentTransaction transaction;

        // When the container is still empty, the fragment is not added to the back stack, so the
        // back stack count stays 0 while it shows and Back goes to the closing branch of
        // onBackPressed.
        if (!getSupportFragmentManager().getFragments().isEmpty()) {
            if (uniqueInStack && getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // The given fragment is discarded in this case.
                popBackStack();
                return;
            }

            transaction = createTransaction();
            transaction.replace(ResourceUtils.getInstance().getIdentifier("id", "fragment_container"), fragment, fragment.getClass().getSimpleName());
            transaction.addToBackStack(null);
        } else {
            transaction = createTransaction();
            transaction.replace(ResourceUtils.getInstance().getIdentifier("id", "fragment_container"), fragment, fragment.getClass().getSimpleName());
        }
        transaction.commit();
    }

    public void pushFragment(Fragment fragment) {
        openFragment(fragment, false);
    }

    @Override
    public void finish() {
        // The keyboard is hidden after super.finish() while the window still exists;
        // getCurrentFocus() may be null.
        super.finish();
        try {
            // Any failure here, such as no focused view, is swallowed so that finish always goes
            // on to set the exit transition.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            //从控件所在的窗口中隐藏键盘
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Throwable t) {
        }

        // 0 means no enter animation for the next screen; this activity slides out to the right.
        overridePendingTransition(0, ResourceUtils.getInstance().getIdentifier("anim", "slide_out_right"));
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public int getContentLayout() {
        // Layout name resolved at run time; every transaction here targets the fragment_container
        // id inside it.
        return ResourceUtils.getInstance().getIdentifier("layout", "lg_mobile_activity");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // AuthCallback gets the first chance to consume back. If it declines and the back stack is
        // empty, the activity closes with RESULT_OK through ActivityLauncher. Otherwise default
        // back handling applies.
        if (!AuthCallback.handleBack(this)) {
            // A count of 0 means only the first fragment, which was never put on the back stack,
            // is showing.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setResult(Activity.RESULT_OK);
                ActivityLauncher.close(this, true, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the intent passed in, because getIntent() still returns the launching intent when
        // setIntent is not called. Since fragments already exist, the new screen goes on the back
        // stack above the current one.
        showFragmentForFlow(intent, intent.getIntExtra("flow_type", 9));
        Logger.log(TAG, "inittype:");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initViews() {
        super.initViews();

        // Lets the keyboard resize the layout so input fields stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The optional "bg_transparent" extra turns the window background into the transparent
        // colour resource.
        if (getIntent().getBooleanExtra("bg_transparent", false)) {
            getWindow().setBackgroundDrawableResource(ResourceUtils.getInstance().getIdentifier("color", "transparent"));
        }

        // 9 is not a listed flow, so a missing flow_type closes the activity straight away.
        int flowType = getIntent().getIntExtra("flow_type", 9);
        showFragmentForFlow(getIntent(), flowType);
    }
}

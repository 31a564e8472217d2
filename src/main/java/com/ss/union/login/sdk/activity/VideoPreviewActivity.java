/*
 * Shows one video preview screen in a standalone FragmentActivity, handling the same flow 16
 * previews as MobileActivity. onCreate locks the screen to its current orientation, sets the
 * layout and calls initView. initView reads "flow_type" (default 16), and handleFlowType picks the
 * preview fragment from the "type" extra. That fragment goes into fragment_container through
 * openFragment, which uses the same animated transaction and back stack rules as MobileActivity.
 * Back defers to AuthCallback and closes through ActivityLauncher when the stack is empty.
 */
package com.ss.union.login.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ss.union.sdk.video.preview.HqVideoPreviewFragment;
import com.ss.union.sdk.video.preview.MvPreviewFragment;
import com.ss.union.sdk.video.preview.VideoPreviewFragment;

import sdk.game.union.ads.share.VideoShareModel;

import sdk.game.union.login.core.launch.ActivityLauncher;

import sdk.util.AuthCallback;
import sdk.game.union.base.util.OrientationUtils;
import sdk.util.ResourceUtils;

public class VideoPreviewActivity extends FragmentActivity {

    /**
     * Reads the launching intent itself. Type 1 uses the "path" extra, type 3 the "paths" array
     * and type 2 the "hq_video" item. Any other type returns with nothing shown, and any flow
     * other than 16 finishes with RESULT_OK.
     */
    private void handleFlowType(int flowType) {
        Fragment fragment = null;
        switch (flowType) {
            case 16: {
                Intent intent = getIntent();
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
                        VideoShareModel.ShareVideoItem video = intent.getParcelableExtra("hq_video");
                        fragment = HqVideoPreviewFragment.newInstance(type, video);
                        break;
                    default:
                        return;
                }
            }
            break;

            default:
                setResult(RESULT_OK);
                finish();
                return;
        }

        pushFragment(fragment);
    }


    private FragmentTransaction createTransaction() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(ResourceUtils.getInstance().getIdentifier("anim", "slide_in_right"),
                ResourceUtils.getInstance().getIdentifier( "anim", "slide_out_left"), ResourceUtils.getInstance().getIdentifier("anim", "slide_in_left"), ResourceUtils.getInstance().getIdentifier("anim", "slide_out_right"));
        return transaction;
    }

    public void openFragment(Fragment fragment, boolean uniqueInStack) {
        FragmentTransaction transaction;

        // The first fragment is shown without a back stack entry. Later ones are added to it,
        // unless uniqueInStack pops the stack and drops the given fragment instead.
        if (getSupportFragmentManager().getFragments() != null && !getSupportFragmentManager().getFragments().isEmpty()) {
            if (uniqueInStack && getSupportFragmentManager().getBackStackEntryCount() > 0) {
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

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * The resource name is resolved at run time; the layout must contain the fragment_container id
     * that openFragment targets.
     */
    public int getLayoutId() {
        return ResourceUtils.getInstance().getIdentifier("layout", "lg_mobile_activity");
    }

    public void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Defaults to 16, so an intent without flow_type still shows a preview.
        int flowType = getIntent().getIntExtra("flow_type", 16);
        handleFlowType(flowType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        if (!AuthCallback.handleBack(this)) {
            // An empty back stack means only the first preview fragment is showing, so Back closes
            // the activity with RESULT_OK.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setResult(RESULT_OK);
                ActivityLauncher.close(this, true, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locks to the orientation the device has at creation. Landscape also drops the title and
        // goes fullscreen, and requestWindowFeature must run before content is set, so this
        // precedes super.onCreate and setContentView.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            OrientationUtils.applyPortrait(this);
        }

        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because the fragment transaction needs
        // fragment_container to exist.
        setContentView(getLayoutId());
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent sent to a running instance is not dispatched, so the current preview stays
        // on screen.
        super.onNewIntent(intent);
    }

}

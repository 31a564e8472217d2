package com.sdk.core.module.common.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the SDK's activities: a FragmentActivity, so that the screens can be fragments.
 */
public class BaseActivity extends FragmentActivity {
}

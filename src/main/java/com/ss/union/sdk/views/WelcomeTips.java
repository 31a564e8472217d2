package com.ss.union.sdk.views;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import sdk.util.ResourceUtils;

public class WelcomeTips {

    /**
     * A short welcome at the top of the screen after a login.
     */
    public static void show(Activity activity) {
        Toast toast = Toast.makeText(activity,
                ResourceUtils.getInstance().getIdentifier("string", "lg_welcome_tips"), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}

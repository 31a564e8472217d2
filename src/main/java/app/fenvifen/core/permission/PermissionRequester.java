/*
 * Asks only for the permissions not yet granted. If none remain, or isOverMarshmallow is false, it
 * reports success at once. Otherwise it adds a fragment with no view, which makes the request in
 * onStart. That fragment splits the answer into granted or denied, calls the callback once, and
 * removes itself.
 */
package app.fenvifen.core.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import app.fenvifen.core.permission.listener.PermissionListeners;
import app.permission.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：只申请尚未授予的权限，结果经一个不可见的 Fragment 返回
 */
public class PermissionRequester {
    /**
     * Passed with the request; onRequestPermissionsResult does not check it.
     */
    private static final int REQUEST_CODE = 0x2f1;
    private final Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public void request(String[] permissions, final PermissionListeners.Callback callback) {
        List<String> denied = PermissionUtils.findDeniedPermissions(activity, permissions);
        // Either condition ends here without a system dialog, and the callback hears onGranted
        // synchronously on the caller's thread.
        if (denied.isEmpty() || !PermissionUtils.isOverMarshmallow()) {
            callback.onGranted();
            return;
        }
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        fragment.permissions = denied.toArray(new String[0]);
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, "permission_requester").commitAllowingStateLoss();
    }

    /**
     * Asks once it is attached, reports the result and removes itself.
     */
    public static class ResultFragment extends Fragment {
        PermissionListeners.Callback callback;
        String[] permissions;

        @Override
        public void onStart() {
            super.onStart();
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
                // Clearing the array keeps a later onStart, for example after returning from the
                // background, from asking a second time.
                permissions = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(names[i]);
                }
            }
            // The callback is held only in a field, so it is null if the system recreated the
            // fragment; the result is then dropped.
            if (callback != null) {
                if (denied.isEmpty()) {
                    callback.onGranted();
                } else {
                    callback.onDenied(denied);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

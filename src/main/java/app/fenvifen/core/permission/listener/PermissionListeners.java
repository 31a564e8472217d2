/*
 * Receives the outcome: onGranted when nothing is denied, otherwise onDenied with the names still
 * denied.
 */
package app.fenvifen.core.permission.listener;

import java.util.List;

/**
 * 运行时权限申请的回调
 */
public class PermissionListeners {

    public interface Callback {
        void onGranted();

        void onDenied(List<String> denied);
    }
}

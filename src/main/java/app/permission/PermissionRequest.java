/*
 * Asks Android for runtime permissions on behalf of an Activity and answers by reflectively
 * calling the target's method annotated with the matching request code. with, setRequestCode and
 * setPermissions fill a builder, and request asks only for permissions still denied. When none are
 * denied, or below Marshmallow, the @PermissionGranted method runs at once. Otherwise the target
 * must forward the system result to onRequestPermissionsResult, which picks the granted or the
 * denied method.
 */
package app.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import app.permission.util.PermissionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 运行时权限request-处理类
 * Support for Activity.
 * Request:
 * PermissionRequest.with(this)
 *                  .setRequestCode(code)
 *                  .setPermissions(permissions)
 *                  .request();
 */
public class PermissionRequest {
    /**
     * Defaults to 0 if setRequestCode is never called; both callbacks are looked up by this value.
     */
    private int requestCode;
    /**
     * Stays null if setPermissions is never called; it is handed to findDeniedPermissions as is.
     */
    private String[] permissions;
    /**
     * The Activity given to with; it both issues the system request and owns the annotated
     * callback methods.
     */
    private Object target;

    private PermissionRequest(Object target) {
        this.target = target;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    // invokes the target's @PermissionGranted method registered for this request code
    private static void invokeCallback(Object object, int requestCode) {
        Method method = PermissionUtils.findMethodWithRequestCode(object.getClass(), PermissionGranted.class, requestCode);
        invokeMethod(object, method);
    }

    /**
     * The target's onRequestPermissionsResult hands the result on here: the @PermissionGranted
     * method runs when every permission asked was granted, else the @PermissionDenied one.
     */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        // Starts false for an empty grantResults array, so an empty result reaches the denied
        // method; each entry is then ANDed in. Example: {GRANTED, DENIED} goes true, then false,
        // so @PermissionDenied runs.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        invokeMethod(target, PermissionUtils.findMethodWithRequestCode(target.getClass(),
                granted ? PermissionGranted.class : PermissionDenied.class, requestCode));
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissions(Object object, int requestCode, String[] permissions) {
        // Before Marshmallow permissions are granted at install time, so the granted callback runs
        // straight away without asking.
        if ( !PermissionUtils.isOverMarshmallow() ) {
            invokeCallback(object, requestCode);
            return;
        }
        // Only the permissions findDeniedPermissions reports are put in the system request.
        List<String> permissionList = PermissionUtils.findDeniedPermissions(PermissionUtils.getActivity(object), permissions);
        // When nothing is missing no dialog appears and the granted callback runs directly, not
        // through onRequestPermissionsResult.
        if (permissionList.size() > 0) {
            if (object instanceof Activity) {
                ((Activity) object).requestPermissions(permissionList.toArray(new String[permissionList.size()]), requestCode);
            } else if (object instanceof Fragment) {
                ((Fragment) object).requestPermissions(permissionList.toArray(new String[permissionList.size()]), requestCode);
            } else {
                // Any target that is neither an Activity nor a Fragment fails here when request is
                // called.
                throw new IllegalArgumentException(object.getClass().getName() + " is not supported");
            }
        } else {
            invokeCallback(object, requestCode);
        }
    }


    /**
     * Does nothing when method is null; access errors and exceptions thrown by the callback are
     * printed, not rethrown, so the caller carries on.
     */
    private static void invokeMethod(Object object, Method method) {
        if (method != null) {
            try {
                // Lets private annotated methods be called.
                if (!method.isAccessible()) method.setAccessible(true);
                // A method with one reference-typed parameter gets null; one with none is
                // called without arguments.
                method.invoke(object, method.getParameterTypes().length == 0 ? new Object[0] : new Object[]{null});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns this so the setters chain before request.
     */
    public PermissionRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest setPermissions(String... permissions) {
        // The varargs array is stored by reference, so later changes to a passed array show up in
        // request.
        this.permissions = permissions;
        return this;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void request() {
        // Uses whatever the setters left, so they must run before this.
        requestPermissions(target, requestCode, permissions);
    }

}

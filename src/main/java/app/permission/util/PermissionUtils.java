/*
 * Supports a permission-request flow. It checks the API level, resolves a Fragment or Activity
 * target to its Activity, collects the permissions not yet granted, and uses reflection to find
 * the method annotated with PermissionGranted or PermissionDenied for a request code.
 */
package app.permission.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import app.permission.PermissionDenied;
import app.permission.PermissionGranted;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of PermissionRequest: the API check, the permissions still denied, and the annotated
 * method for a request code.
 */
public class PermissionUtils {

    /**
     * Runtime permissions start at API 23, which is also where Activity.checkSelfPermission below
     * becomes available.
     */
    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static Activity getActivity(Object object) {
        if (object instanceof Fragment) {
            // Returns null for a fragment that is not attached.
            return ((Fragment) object).getActivity();
        }
        // Any object that is neither a Fragment nor an Activity makes this cast throw
        // ClassCastException.
        return (Activity) object;
    }

    public static List<String> findDeniedPermissions(Activity activity, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Keeps the argument order. An empty result means every permission is granted.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * The first method of the class that carries the annotation with this requestCode, or null.
     */
    public static Method findMethodWithRequestCode(Class<?> clazz, Class<? extends Annotation> annotation, int requestCode) {
        // getDeclaredMethods includes private methods but not inherited ones, and its order is
        // unspecified, so when two methods match, either may be returned.
        for (Method method : clazz.getDeclaredMethods()) {
            Annotation mark = method.getAnnotation(annotation);
            if (mark == null) {
                continue;
            }
            // Any annotation that is not PermissionGranted is cast to PermissionDenied, so only
            // these two annotation types can be passed.
            int code = mark instanceof PermissionGranted
                    ? ((PermissionGranted) mark).requestCode() : ((PermissionDenied) mark).requestCode();
            if (code == requestCode) {
                return method;
            }
        }
        return null;
    }
}

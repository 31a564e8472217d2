/*
 * Checks that PermissionRequest calls the methods annotated for a request code on the activity,
 * using Robolectric's shadows to grant permissions and to capture the system request. When every
 * permission is already held, the granted method runs right away and no system request is made.
 * Otherwise only the missing permissions are asked for. The result must then be passed back
 * through the activity's onRequestPermissionsResult, which forwards it to PermissionRequest so it
 * can pick the denied or granted method.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    /**
     * Test activity that records each annotated callback in calls, in order, so a test can assert
     * both which callback ran and that it ran only once.
     */
    public static class CameraActivity extends Activity {
        final List<String> calls = new ArrayList<>();

        /**
         * Request code 7 must match the setRequestCode(7) used by the tests, or PermissionRequest
         * would find no method to call.
         */
        @PermissionGranted(requestCode = 7)
        void onCameraGranted() {
            calls.add("granted");
        }

        @PermissionDenied(requestCode = 7)
        void onCameraDenied() {
            calls.add("denied");
        }

        /**
         * Without this forwarding, a result from the system would never reach PermissionRequest,
         * and the denied method could not be called.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Test
    public void everythingGrantedCallsTheGrantedMethodAtOnce() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // With CAMERA granted beforehand, nothing is left to ask for, so the granted method must
        // be called during request() itself.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionRequest.with(activity).setRequestCode(7).setPermissions(Manifest.permission.CAMERA).request();
        // A null last request shows that no system permission request was started at all.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        assertEquals(List.of("granted"), activity.calls);
    }

    @Test
    public void aDeniedRequestCallsTheDeniedMethod() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Only RECORD_AUDIO is granted, so of the two permissions requested, CAMERA is the only
        // one that should reach the system.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionRequest.with(activity).setRequestCode(7)
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).request();
        // only the permission not yet granted is asked for, and the player refuses it
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Replays the captured request code (7) with one DENIED entry per asked permission, as the
        // system would when the player refuses.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("denied"), activity.calls);
    }
}

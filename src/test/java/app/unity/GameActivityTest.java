/*
 * Checks that GameActivity sends Platform.EnterForeground() to Unity exactly once, and only after
 * a stop that happened while the app's process was not in the foreground. The process importance
 * is faked through ActivityManager's shadow, and activity lifecycle steps are driven with an
 * ActivityController. The static UnityPlayer.messages list is cleared before the test so the final
 * assertion sees only this test's messages.
 */
package app.unity;

import android.app.ActivityManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import stub.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Before
    public void clearMessages() {
        UnityPlayer.messages.clear();
    }

    /**
     * Replaces the running-process list with a single entry for this package, so any importance
     * lookup by process name sees the given value.
     */
    private static void setImportance(int importance) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = context.getPackageName();
        info.importance = importance;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void returnFromBackgroundSendsEnterForegroundOnce() {
        GameServer.start();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        assertTrue(controller.get().mUnityPlayer.isRunning());
        // a stop while the app stays in front does not arm the message
        controller.pause().stop();
        controller.restart().start().resume();
        assertEquals(0, UnityPlayer.messages.size());

        // Setting CACHED before the stop lets the stop count as going to the background.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        controller.pause().stop();
        // Switching back to FOREGROUND before the restart models the app coming back to the front.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        controller.restart().start().resume();
        // A later pause and resume with no stop between them must not send the message again, so
        // the list still holds one entry.
        controller.pause().resume();
        assertEquals(Collections.singletonList("Platform.EnterForeground()"), UnityPlayer.messages);
    }
}

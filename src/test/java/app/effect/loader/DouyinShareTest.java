/*
 * Tests sharing videos through SdkFacade.share while the target video app is reported as
 * installed. Setup clears MvEditor's static instance, launches the game and installs the app's
 * package. It then clears the started activities, so only the share's own start is seen. request
 * writes each named file into the cache dir, with the file's own name as its content, and builds a
 * video ShareRequest. lifecycleCallbacks reads the size of the application's callback list, so the
 * test can check that the share stops watching activities when it ends.
 */
package app.effect.loader;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ss.union.sdk.videoshare.activity.TikTokShareEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ads.sdk.SdkFacade;
import app.unity.GameActivity;
import f.g.b.f.e.share.ShareRequest;
import stub.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestSdk.setStatic;

@RunWith(RobolectricTestRunner.class)
public class DouyinShareTest {
    private GameActivity activity;
    /**
     * A new recorder for each test instance; heard keeps the answers in the order they came.
     */
    private final HeardCallback callback = new HeardCallback();

    @Before
    public void launch() throws Exception {
        GameServer.start();
        setStatic(MvEditor.class, "instance", null); // a new process keeps no share of another test
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.aweme";
        shadowOf(activity.getPackageManager()).installPackage(douyin);
        // Launching the game may itself start activities; clearing them makes the share's answer
        // the next started activity.
        shadowOf(activity).clearNextStartedActivities();
    }

    private ShareRequest request(String... names) throws Exception {
        ShareRequest request = new ShareRequest();
        request.activity = activity;
        request.mediaType = ShareRequest.MediaType.VIDEO;
        request.content = GameActivity.class.getName();
        request.mediaPaths = new ArrayList<>();
        for (String name : names) {
            File file = new File(activity.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file's content is its own name, so no media file is empty.
                out.write(name.getBytes());
            }
            request.mediaPaths.add(file.getAbsolutePath());
        }
        return request;
    }

    /** How many activity lifecycle callbacks the application holds. */
    private int lifecycleCallbacks() throws Exception {
        // The list is a private field of Application, hence the reflection; only its size is used.
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        return ((List<?>) field.get(activity.getApplication())).size();
    }

    @Test
    public void twoVideosReachDouyinAndTheGameComesBack() throws Exception {
        // Counted before sharing, so the count afterwards can show that the share removed the
        // callback it added.
        int callbacks = lifecycleCallbacks();
        SdkFacade.share(callback, request("a.mp4", "b.mp4"));

        // Douyin answers through the entry activity, which hands the answer on and returns to the game
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(TikTokShareEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The answer reaches the callback when the entry activity is built from it and set up;
        // heard is read only after that.
        TikTokShareEntryActivity entry = Robolectric.buildActivity(TikTokShareEntryActivity.class, answer).setup().get();
        assertEquals(Collections.singletonList("published 0"), callback.heard);
        assertEquals(GameActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
        // the finished share no longer watches the activities
        assertEquals(callbacks, lifecycleCallbacks());
    }

    @Test
    public void aRequestWithoutMediaFailsAndSharesNothing() throws Exception {
        // A request with no paths at all fails straight away: the callback hears failed -1003 with
        // no wait, and no activity is started.
        SdkFacade.share(callback, request());

        assertEquals(Collections.singletonList("failed -1003"), callback.heard);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Calls JniService.showAd and closeAd as Unity would, then checks the messages UnityPlayer records
 * and the banner views in the game window. Each show is posted to the main looper, so the tests
 * idle the looper before they read the messages. The message list is cleared before each test and
 * between the cases within one test.
 */
package app.ads.adapter;

import android.os.Looper;
import android.view.View;

import com.alranix.service.JniService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.unity.GameActivity;
import stub.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unity's showAd/closeAd through the ad bridge that the game registers, the ad manager and the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest {
    private GameActivity activity;

    @Before
    public void start() {
        UnityPlayer.messages.clear();
        GameServer.start();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void aRewardReachesUnityOnlyOnceTheAdHasPlayedAndAnUnknownCodeIdFails() {
        // The arguments come back in order inside the reward message: 7, then 1, then the code id
        // 901, then 2 and 3, giving 7#1#901#2#3#.
        JniService.showAd(7, "901", 2, 3);
        // nothing is granted before the ad has loaded and played
        assertTrue(UnityPlayer.messages.isEmpty());
        // Idling runs the posted load and play, which is what sends the reward.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Platform.OnVideoAdReward(7#1#901#2#3#)"), UnityPlayer.messages);

        UnityPlayer.messages.clear();
        JniService.showAd(7, "999", 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // An unknown code id gives a status message instead of a reward, with 40006 as the code
        // and at the start of the text.
        assertEquals(Collections.singletonList("Platform.AdStatusListen(7#40006#999#0#1#40006 code id not found: 999)"),
                UnityPlayer.messages);
    }

    @Test
    public void aFullScreenAdAndABannerShowAndCloseAdClosesTheBanner() {
        JniService.showAd(8, "902", 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        JniService.showAd(1, "903", 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Platform.OnVideoAdReward(8#1#902#0#0#)", "Platform.OnVideoAdReward(1#1#903#0#1#)"),
                UnityPlayer.messages);
        View root = activity.getWindow().getDecorView();
        ArrayList<View> banner = new ArrayList<>();
        // The banner is found by its text 903-0, searched for across the window's whole view tree.
        root.findViewsWithText(banner, "903-0", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, banner.size());

        // closeAd is checked with no looper idle, so the banner view is already gone from the
        // window when the call returns.
        JniService.closeAd(0);
        banner.clear();
        root.findViewsWithText(banner, "903-0", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, banner.size());
    }
}

/*
 * Checks the static JniService entry points that Unity calls, against what the local server
 * receives and what UnityPlayer records. Setup seeds an A/B experiment, starts the server, clears
 * the Unity messages, launches the game and switches to Wi-Fi. The event tests then poll the
 * uploaded events through awaitUploaded. The login test walks the login screen by hand: it takes
 * the for-result request, builds the screen from it, clicks the guest option and feeds the
 * screen's result back to the game.
 */
package app.bridge;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.alranix.game.R;
import com.alranix.service.JniService;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.LoginResultParser;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import app.login.data.AppData;
import app.unity.GameActivity;
import stub.server.AbTestRoutes;
import stub.server.GameServer;
import stub.server.LogRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestSdk.await;
import static testing.TestSdk.click;
import static testing.TestSdk.network;
import static testing.TestSdk.uploaded;

/**
 * Unity's analytics, "TEA" and exit calls through the bridges that the game's activity registers.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    private ActivityController<GameActivity> game;

    /** Starts the game on Wi-Fi, where the event log uploads each event. */
    @Before
    public void launch() {
        // Seeded before the game launches, so that btn_color later reads red; btn_size gets no
        // experiment, which lets the TEA test see a default come back.
        AbTestRoutes.experiments.put("btn_color", Collections.singletonList("red"));
        GameServer.start();
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(GameActivity.class).setup();
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The last event of this tag that the server received, once it has one. */
    private static JSONObject awaitUploaded(String tag) throws Exception {
        // uploaded is called once in the poll and again for the return, so the event returned is
        // the latest one at that moment.
        await(() -> uploaded(tag) != null);
        return uploaded(tag);
    }

    @Test
    public void analyticsCallsLandInTheEventLog() throws Exception {
        // the log drops the events raised before its header is ready
        await(() -> {
            // The buy is repeated on every poll until an upload contains it, so more than one buy
            // may be sent; awaitUploaded then takes the last one.
            JniService.buy("gem_pack", 6.5f);
            return LogRoutes.events.toString().contains("gem_pack");
        });
        JSONObject buy = awaitUploaded("buy");
        assertEquals("gem_pack", buy.getString("label"));
        assertEquals(1, buy.getLong("value"));
        assertEquals(6.5, buy.getDouble("revenue"), 0.001);

        // onEvent's number arrives as the label in string form, "7", and its name arrives under
        // params.value.
        JniService.onEvent(7, "boss_down");
        JniService.setPlayerLevel(12);
        JSONObject event = awaitUploaded("event");
        assertEquals("7", event.getString("label"));
        assertEquals("boss_down", event.getJSONObject("params").getString("value"));
        assertEquals(12, awaitUploaded("level").getLong("value"));
    }

    @Test
    public void teaEventsKeepTheirNumbersAndAbValuesComeFromTheServer() throws Exception {
        await(() -> {
            // The second argument lists keys and values in turn, separated by pipes:
            // coin_num|5|name|x gives coin_num 5 and name x, and the check shows that 5 arrives as
            // an integer.
            JniService.sentTeaEventUtilsAndroid("level_up", "coin_num|5|name|x");
            return LogRoutes.events.toString().contains("level_up");
        });
        JSONObject event = awaitUploaded("level_up");
        assertEquals(5, event.get("coin_num"));
        assertEquals("x", event.get("name"));

        // The server's value comes in asynchronously, and until then the call returns the default
        // blue; btn_size has no experiment and keeps the default it is given.
        await(() -> "red".equals(JniService.getABTestKeyValueAndroid("btn_color", "blue")));
        assertEquals("big", JniService.getABTestKeyValueAndroid("btn_size", "big"));
    }

    @Test
    public void unityLoginEndsInLoginDataAndTheGuestIsAVisitor() throws Exception {
        JniService.onLogin(0);
        // onLogin posts its work to the main looper, which must be idled before the login request
        // can appear.
        shadowOf(Looper.getMainLooper()).idle();
        // no saved user and no SIM number: the one-key screen hands over to the other ways, where the player picks guest
        await(() -> shadowOf(game.get()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(game.get()).getNextStartedActivityForResult();
        MobileActivity screen = Robolectric.buildActivity(MobileActivity.class, request.intent).setup().get();
        click(screen, R.id.lg_login_visitor_view);
        await(screen::isFinishing);
        // Robolectric does not deliver the result by itself, so the screen's code and intent are
        // handed back to the game against the original request.
        shadowOf(game.get()).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        await(() -> UnityPlayer.messages.toString().contains("Platform.LoginData("));

        String sent = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        // The message has the form Platform.LoginData(JSON); the prefix and the closing
        // parenthesis are cut off to leave the JSON.
        JSONObject user = new JSONObject(sent.substring("Platform.LoginData(".length(), sent.length() - 1));
        assertEquals(AppData.getInstance().getCurrentUser().userId, user.getString("user_id"));
        assertTrue(user.getBoolean("is_guest"));
        assertTrue(JniService.isVisitor());

        LoginResultParser account = new LoginResultParser();
        account.loginType = "douyin";
        // After the current user is updated with a non-guest login type, isVisitor turns false, so
        // it follows the current user.
        AppData.getInstance().updateUser(account, false);
        assertFalse(JniService.isVisitor());
    }

    @Test
    public void exitGameFinishesTheActivity() {
        // No wait is needed, because exitGame finishes the activity before it returns.
        JniService.exitGame(0);
        assertTrue(game.get().isFinishing());
    }
}

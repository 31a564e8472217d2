package ads.sdk;

import android.app.Activity;
import android.content.Intent;

import com.alranix.game.R;
import com.bytedance.sdk.account.open.tt.impl.a_2;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.LoginResultParser;
import com.ss.union.sdk.login.activity.TTLoginEntryActivity;
import com.ss.union.sdk.login.activity.TikTokLoginEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.login.data.AppData;
import app.unity.GameActivity;
import login.listener.AccountListener;
import login.listener.ProfileListener;
import login.listener.UserListener;
import sdk.api.ApiException;
import stub.server.GameServer;
import stub.server.LoginRoutes;

import static testing.TestSdk.await;
import static testing.TestSdk.click;
import static testing.TestSdk.idle;
import static testing.TestSdk.passRealName;
import static testing.TestSdk.resetSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, switch account and bind as a game calls them: GameSdk's entry, the SDK's screens in
 * MobileActivity, the sign-in stand-ins and the server stand-in, the result back in the game's
 * activity.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private GameServer server;
    private ActivityController<GameActivity> game;
    private ShadowActivity.IntentForResult request;
    private ActivityController<MobileActivity> screen;

    /** What a callback received. */
    static class Result implements AccountListener, UserListener, ProfileListener {
        LoginResultParser user;
        ApiException error;

        @Override
        public void onUserInfo(LoginResultParser user) {
            this.user = user;
        }

        @Override
        public void onLoginResult(ApiException error) {
            this.error = error;
        }

        boolean done() {
            return user != null || error != null;
        }
    }

    @Before
    public void start() throws Exception {
        server = GameServer.start();
        startGame();
    }

    /** The next test starts its own SDK. */
    @After
    public void stop() throws Exception {
        server.fixedTime = 0;
        resetSdk();
    }

    /** The game starts in a new process: the SDK is made anew and finds what was saved. */
    private void startGame() throws Exception {
        resetSdk();
        server.requests.clear();
        game = Robolectric.buildActivity(GameActivity.class).setup();
    }

    @Test
    public void firstStartLogsInAGuestAndTheNextStartLogsItInAgain() throws Exception {
        LoginResultParser guest = loginAsGuest();
        assertTrue(guest.isGuest);

        startGame();
        Result again = new Result();
        GameSdk.getInstance().login(game.get(), again);
        await(again::done);
        assertEquals(guest.userId, again.user.userId);
        assertTrue(server.requests.contains("GET /game_sdk/light_game/auto_login"));
    }

    @Test
    public void anExpiredTokenFallsBackToAGuest() throws Exception {
        LoginResultParser first = loginAsGuest();
        server.fixedTime = System.currentTimeMillis() + LoginRoutes.TOKEN_LIFETIME + 60000;

        Result result = new Result();
        GameSdk.getInstance().login(game.get(), result);
        // the saved token is refused, so the login screen opens; its guest login tries the saved
        // token once more, then logs in a new guest
        click(openScreen(), R.id.lg_login_visitor_view);
        returnResult();
        assertTrue(result.user.isGuest);
        assertNotEquals(first.userId, result.user.userId);
    }

    @Test
    public void toutiaoSignInLogsIn() throws Exception {
        a_2.account = "tt-signin";
        Result result = new Result();
        GameSdk.getInstance().login(game.get(), result);
        click(openScreen(), R.id.lg_login_toutiao_view);
        Robolectric.buildActivity(TTLoginEntryActivity.class, startedBy(screen.get())).create();
        passRealName(screen.get());
        returnResult();
        assertEquals("toutiao", result.user.loginType);
        assertFalse(result.user.isGuest);

        // at the next start the verified account logs in again without the real-name form
        startGame();
        Result again = new Result();
        GameSdk.getInstance().login(game.get(), again);
        await(again::done);
        assertEquals(result.user.userId, again.user.userId);
    }

    @Test
    public void aGuestSwitchesToDouyinAndGetsTheNewUser() throws Exception {
        Authorization.account = "dy-switch";
        LoginResultParser guest = loginAsGuest();

        Result result = new Result();
        GameSdk.getInstance().switchAccount(game.get(), result);
        click(openScreen(), R.id.btn_switch);
        signInWithDouyin();
        assertEquals("douyin", result.user.loginType);
        assertNotEquals(guest.userId, result.user.userId);
        assertEquals(result.user.userId, AppData.getInstance().getCurrentUser().userId);
    }

    @Test
    public void aGuestBindsDouyinAndKeepsItsAccount() throws Exception {
        Authorization.account = "dy-bind";
        LoginResultParser guest = loginAsGuest();

        Result result = new Result();
        GameSdk.getInstance().bindAccount(game.get(), result);
        openScreen();
        signInWithDouyin();
        assertEquals(guest.userId, result.user.userId);
        assertEquals("douyin", result.user.loginType);
        assertFalse(result.user.isGuest);
    }

    /** No saved user: the game's login opens the login screen, where the player picks guest. */
    private LoginResultParser loginAsGuest() throws Exception {
        Result result = new Result();
        GameSdk.getInstance().login(game.get(), result);
        click(openScreen(), R.id.lg_login_visitor_view);
        returnResult();
        assertNotNull(result.user);
        return result.user;
    }

    /** Douyin answers the screen's Douyin button through the entry activity. */
    private void signInWithDouyin() throws Exception {
        click(screen.get(), R.id.lg_login_dy_view);
        Robolectric.buildActivity(TikTokLoginEntryActivity.class, startedBy(screen.get())).create();
        passRealName(screen.get());
        returnResult();
    }

    /** The SDK screen the game's activity started, once it has one to show. */
    private Activity openScreen() throws Exception {
        await(() -> shadowOf(game.get()).peekNextStartedActivityForResult() != null);
        request = shadowOf(game.get()).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(MobileActivity.class, request.intent).setup();
        return screen.get();
    }

    /** Waits until the screen finishes, then hands its result to the game's activity. */
    private void returnResult() throws Exception {
        await(() -> screen.get().isFinishing());
        shadowOf(game.get()).receiveResult(request.intent, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        idle();
    }

    private static Intent startedBy(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}

/*
 * Robolectric tests of real-name verification and play-time limits, run against a GameServer that
 * is started per test with its clock pinned to a fixed Wednesday. Each test starts the SDK through
 * SdkFacade.init in a login mode and collects in codes whatever the anti-addiction callback
 * reports. passTime moves the main looper's clock forward, so limits are reached without real
 * waiting. Device-mode tests fill the real-name form in MobileActivity and read the result from
 * RealNameManager. setUp and stopSdk reset the SDK and the shared server state, so the tests do
 * not depend on their order.
 */
package account.antiaddiction;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alranix.game.R;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.LoginResultParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import ads.sdk.AntiAddictionConfig;
import ads.sdk.GameSdk;
import ads.sdk.SdkFacade;
import f.g.b.f.d.userinfo.RealNameInfo;
import login.fragment.RealNameAuthFragment;
import sdk.util.ColorUtils;
import stub.server.ConfigRoutes;
import stub.server.GameServer;
import stub.server.RealNameRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestSdk.await;
import static testing.TestSdk.config;
import static testing.TestSdk.login;
import static testing.TestSdk.opened;
import static testing.TestSdk.resetSdk;
import static testing.TestSdk.setStatic;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    /**
     * The tests use these as an adult's and a minor's card; both are 18 characters long.
     */
    private static final String ADULT_CARD = "110101199001011237";
    private static final String MINOR_CARD = "110101201203011235";

    private GameServer server;
    private Application app;
    /**
     * Every code the anti-addiction callback reports, in arrival order; the limit tests expect
     * exactly one entry.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        // Cleared so that no player record carries over from an earlier test.
        RealNameRoutes.players.clear();
        app = RuntimeEnvironment.getApplication();
        // the SDK, its anti-addiction hub and the count of started activities start anew
        resetSdk();
        // Zero started activities, so the app counts as being in the background until a test
        // starts an activity.
        setStatic(ColorUtils.class, "startedCount", 0);
        server.fixedTime = at(10, 0); // a Wednesday morning
    }

    /** The next test starts its own SDK, in its own login mode, with the server as it was. */
    @After
    public void stopSdk() throws Exception {
        resetSdk();
        // Puts the clock back at 0 and drops the night test's real_name_window entry.
        server.fixedTime = 0;
        ConfigRoutes.antiAddiction.remove("real_name_window");
    }

    /** The server's clock on Wednesday 2025-03-12 at that local time. */
    private static long at(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the result is an exact minute in the default
        // time zone.
        time.clear();
        time.set(2025, Calendar.MARCH, 12, hour, minute);
        return time.getTimeInMillis();
    }

    /** Starts the SDK as a game does, with the app-id record of the manifest. */
    private void startSdk(int loginMode) throws Exception {
        SdkFacade.init(app, config(loginMode).build());
        GameSdk.getInstance().setAntiAddictionCallback(error -> codes.add(error.getCode()));
    }

    /** The device's real-name screen that a device-mode start opens, filled in. */
    private MobileActivity realNameScreen(String name, String card) throws Exception {
        startSdk(-1);
        // The screen's intent is taken from TestSdk.opened(17) and must ask for real_name_type
        // 100.
        Intent intent = opened(17);
        assertEquals(100, intent.getIntExtra("real_name_type", 0));
        // setup() runs the activity through create, start and resume, so its views exist before
        // the fields are filled.
        MobileActivity screen = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.lg_rl_name_et)).setText(name);
        ((EditText) screen.findViewById(R.id.lg_rl_card_et)).setText(card);
        return screen;
    }

    private void passTime(int seconds) {
        // Advances the main looper's clock and runs every task that falls due, so countdowns and
        // delayed posts fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void adultCardPassesAndTheScreenClosesVerified() throws Exception {
        MobileActivity screen = realNameScreen("张三", ADULT_CARD);
        screen.findViewById(R.id.lg_submit_fl).performClick();
        await(screen::isFinishing);

        RealNameInfo info = RealNameManager.getInstance().getLocalRealNameInfo();
        assertTrue(info.isRealNameValid);
        assertTrue(info.isAdult);
        passTime(3 * 3600);
        assertTrue(codes.isEmpty());
    }

    @Test
    public void minorCardPassesAndTheCountdownEndsInTheLimitScreen() throws Exception {
        MobileActivity screen = realNameScreen("李四", MINOR_CARD);
        screen.findViewById(R.id.lg_submit_fl).performClick();
        await(screen::isFinishing);
        RealNameInfo info = RealNameManager.getInstance().getLocalRealNameInfo();
        assertTrue(info.isRealNameValid);
        assertFalse(info.isAdult);
        // the server grants a minor 90 minutes on a school day
        await(() -> !AntiAddictionConfig.getInstance().getAntiAddictionInfo().isEmpty());

        // 89 minutes is one minute short of the limit, so no code yet; 61 more seconds make 5401
        // s, past 5400 s, and exactly one -5001 arrives.
        passTime(89 * 60);
        assertTrue(codes.isEmpty());
        passTime(61);
        assertEquals(Collections.singletonList(-5001), codes);
        // The screen opened next for 18 must carry type 204.
        assertEquals(204, opened(18).getIntExtra("type", 0));
    }

    @Test
    public void cardOfTheWrongLengthShowsTheErrorAndCannotBeSent() throws Exception {
        // A 19-character card shows the length error as soon as it is entered, before any submit.
        MobileActivity screen = realNameScreen("张三", ADULT_CARD + "1");
        TextView error = screen.findViewById(R.id.lg_card_error_tv);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("身份证长度不能超过18位！", error.getText().toString());
        assertFalse(screen.findViewById(R.id.lg_submit_fl).isEnabled());
        assertFalse(RealNameManager.getInstance().getLocalRealNameInfo().isRealNameValid);
    }

    @Test
    public void onlyACompleteCardCanBeSent() throws Exception {
        MobileActivity screen = realNameScreen("张三", ADULT_CARD);
        View submit = screen.findViewById(R.id.lg_submit_fl);
        EditText name = screen.findViewById(R.id.lg_rl_name_et);
        EditText card = screen.findViewById(R.id.lg_rl_card_et);
        assertTrue(submit.isEnabled());
        // one digit deleted
        card.setText(ADULT_CARD.substring(0, 17));
        assertFalse(submit.isEnabled());
        // a few digits, the card field focused again, then the name changed
        card.setText("1101");
        card.requestFocus();
        name.setText("张三丰");
        assertFalse(submit.isEnabled());
    }

    @Test
    public void aFormMadeWithoutArgumentsOpens() throws Exception {
        MobileActivity screen = realNameScreen("", "");
        // newInstance(null) makes a fragment with no arguments, and the form must still build a
        // view for it.
        screen.pushFragment(RealNameAuthFragment.newInstance(null));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment form = screen.getSupportFragmentManager().getFragments().get(0);
        assertTrue(form.getArguments() == null && form.getView() != null);
    }

    @Test
    public void nightPlayEndsAt22ByTheServersClock() throws Exception {
        // One minute before 22:00 by the server's clock, with the real-name window turned off in
        // the remote config so that no form opens.
        server.fixedTime = at(21, 59);
        ConfigRoutes.antiAddiction.put("real_name_window", false);
        startSdk(-1);
        // A started activity raises ColorUtils' count, so the game is in the foreground.
        Robolectric.buildActivity(Activity.class).setup(); // the game in the foreground
        await(() -> !AntiAddictionConfig.getInstance().getAntiAddictionInfo().isEmpty());

        // 50 seconds leave ten to go; 11 more pass 22:00, and one -5002 arrives.
        passTime(50);
        assertTrue(codes.isEmpty());
        passTime(11);
        assertEquals(Collections.singletonList(-5002), codes);
    }

    @Test
    public void unverifiedGuestIsLimitedTo60MinutesInTheForeground() throws Exception {
        startSdk(2);
        // the remote config is in and the device check that waits for a login is scheduled
        await(() -> RealNameManager.getInstance().getAntiAddictionHandler().delay10MinRunnable != null);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // TestSdk.login logs a user in on the game's activity; the assertion below expects a
        // guest.
        LoginResultParser user = login(game.get());
        await(() -> !AntiAddictionConfig.getInstance().getAntiAddictionInfo().isEmpty());
        assertTrue(user.isGuest);

        passTime(30 * 60);
        // Pausing and stopping the only game activity sends the app to the background and stops
        // the clock, so 30 minutes used leaves 30 of 60.
        game.pause().stop(); // an hour away from the game does not count
        assertEquals(30, RealNameManager.getInstance().getAntiAddiInfo().remainingTime);
        passTime(3600);
        game.start().resume();
        // Back in the foreground, 29 more minutes make 59 with no code; 61 seconds more pass 60
        // minutes, and one -5004 arrives with a screen of type 206.
        passTime(29 * 60);
        assertTrue(codes.isEmpty());
        passTime(61);
        assertEquals(Collections.singletonList(-5004), codes);
        assertEquals(206, opened(18).getIntExtra("type", 0));
    }
}

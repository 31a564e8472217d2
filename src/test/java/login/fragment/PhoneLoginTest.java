/*
 * Drives the SDK's MobileActivity phone screens under Robolectric against GameServer routes: SMS
 * code login, rejection of bad numbers, one-key login from a SIM number, a one-key reply with no
 * user, the keyboard lift, a captcha dialog across recreation, and a guest binding a phone. Each
 * test starts the SDK anew, through SdkFacade.init or by setting up GameActivity. It then opens
 * MobileActivity either by flow type or from the intent the SDK started. Because server replies
 * arrive on other threads, the test polls with await until they reach the main looper, then checks
 * users against LoginRoutes.users.
 */
package login.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alranix.game.R;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.LoginResultParser;
import com.alranix.service.JniService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import ads.sdk.GameSdk;
import ads.sdk.SdkFacade;
import app.unity.GameActivity;
import app.login.data.AppData;
import common.config.AppConfig;
import login.listener.ProfileListener;
import sdk.api.ApiException;
import stub.server.GameServer;
import stub.server.LoginRoutes;
import stub.server.SmsRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestSdk.await;
import static testing.TestSdk.click;
import static testing.TestSdk.config;
import static testing.TestSdk.idle;
import static testing.TestSdk.login;
import static testing.TestSdk.passRealName;
import static testing.TestSdk.resetSdk;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    /**
     * Kept so tests can count its request log and swap its route handlers.
     */
    private GameServer server;
    private Application app;

    /** Each test starts the SDK anew, as a new process does. */
    @Before
    public void start() throws Exception {
        server = GameServer.start();
        app = RuntimeEnvironment.getApplication();
        // Clears the GameSdk and RealNameManager singletons, so the next init builds them from
        // scratch.
        resetSdk();
    }

    /** Starts the SDK as a game of loginMode 2 does (a new player is logged in as a guest). */
    private void startGuestGame() throws Exception {
        // config(2) takes the app id from the manifest's GAME_APP_ID metadata.
        SdkFacade.init(app, config(2).build());
    }

    /** Puts a SIM with this number (or none) in the device the SDK runs on. */
    private static void sim(String number) {
        // The device is taken from the SDK's context, so the SDK must already be started; the
        // permissions let it read the line number.
        Application device = (Application) GameSdk.getInstance().getContext();
        shadowOf(device).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager telephony = (TelephonyManager) device.getSystemService(Context.TELEPHONY_SERVICE);
        // A null number leaves the device with no line number, which the bind test relies on.
        shadowOf(telephony).setLine1Number(number);
        shadowOf(telephony).setSimOperator("46001");
    }

    private static MobileActivity open(Intent intent) {
        return Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
    }

    private MobileActivity open(int flowType) {
        // Uses the same flow_type extra that the SDK's own intents carry.
        return open(new Intent(app, MobileActivity.class).putExtra("flow_type", flowType));
    }

    /** Types the code the server sent to the number into the code screen; returns the user. */
    private static LoginResultParser enterCode(Activity activity, String mobile) throws Exception {
        // Waits for both the code field and a code recorded by SmsRoutes, because the send request
        // reaches the server on another thread.
        await(() -> activity.findViewById(R.id.sms_code_et) != null && SmsRoutes.codeFor(mobile) != null);
        ((EditText) activity.findViewById(R.id.sms_code_et)).setText(SmsRoutes.codeFor(mobile));
        // Keeps the last 11 characters, so "+8613700001111" becomes "13700001111", the form the
        // SDK stores; an 11-digit number stays whole.
        return signedIn(mobile.substring(mobile.length() - 11));
    }

    /** The user the SDK holds once it is the one of this number (real name may follow on screen). */
    private static LoginResultParser signedIn(String number) throws Exception {
        // The current user may still be an earlier one, such as a guest, so its mobile must match
        // as well as be non-null.
        await(() -> AppData.getInstance().getCurrentUser() != null
                && number.equals(AppData.getInstance().getCurrentUser().mobile));
        return AppData.getInstance().getCurrentUser();
    }

    private int sendCodeRequests() {
        int count = 0;
        // Counts a snapshot of the log, which server threads keep appending to.
        for (String request : server.requests.toArray(new String[0])) {
            count += request.endsWith("/oauth/send_code/v2/") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void phoneLoginSignsInTheUserOfTheNumber() throws Exception {
        startGuestGame();
        MobileActivity activity = open(14);
        ((EditText) activity.findViewById(R.id.tt_sms_login_phone_input)).setText("13912345678");
        activity.findViewById(R.id.tt_sms_login_enter_btn).performClick();

        LoginResultParser user = enterCode(activity, "13912345678");
        // The token the SDK holds must be the one the server issued for that user id.
        assertEquals(user.token, LoginRoutes.users.get(user.userId).token);
        assertEquals("13912345678", LoginRoutes.users.get(user.userId).mobile);
    }

    @Test
    public void emptyOrMalformedNumberShowsTheErrorAndSendsNothing() throws Exception {
        startGuestGame();
        MobileActivity activity = open(14);
        EditText phone = activity.findViewById(R.id.tt_sms_login_phone_input);
        TextView error = activity.findViewById(R.id.lg_phone_format_error);
        // A baseline, so that requests made before this point are not counted.
        int sent = sendCodeRequests();

        // Pressing done with an empty field must show the format error.
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("手机号格式错误，重新输入", error.getText().toString());

        // Ten digits: editing hides the error, and the enter button shows it again.
        phone.setText("1391234567");
        assertEquals(View.GONE, error.getVisibility());
        activity.findViewById(R.id.tt_sms_login_enter_btn).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());

        // The sleep and idle give any wrongly started send time to reach the server before the
        // count is compared.
        Thread.sleep(200);
        idle();
        assertEquals(sent, sendCodeRequests());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void oneKeyLoginFromTheGameStartSignsInTheNumberOfTheSim() throws Exception {
        // the game's own start, with the one-key settings of its manifest
        UnityPlayer.messages.clear();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Set after the game has started the SDK, because sim() reads the device from GameSdk's
        // context.
        sim("+8613700001111");

        // The login call Unity makes; the SDK answers by starting MobileActivity for a result from
        // the game.
        JniService.onLogin(0);
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        MobileActivity activity = open(request.intent);
        // The masked number "137****1111" shows the screen has read the SIM's number.
        await(() -> "137****1111".equals(((TextView) activity.findViewById(R.id.tv_lg_login_phone)).getText().toString()));
        click(activity, R.id.btn_lg_onekey_login);

        LoginResultParser user = signedIn("13700001111");
        assertEquals(user.token, LoginRoutes.users.get(user.userId).token);
        // A new account goes on to the real-name form before the screen finishes.
        passRealName(activity);
        await(activity::isFinishing);
        // Hands the screen's result back to the game, as the system would for
        // startActivityForResult; that result is what leads to the LoginData message.
        shadowOf(game).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        await(() -> UnityPlayer.messages.toString().contains("Platform.LoginData("));
        assertTrue(UnityPlayer.messages.toString(), UnityPlayer.messages.toString().contains("13700001111"));
    }

    @Test
    public void aOneKeyReplyWithoutAUserLeadsToTheOtherLogins() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        sim("+8613700002222");
        String path = "/game_sdk/light_game/app_cloud_mobile_login";
        // The usual handler is saved and restored in finally, so later tests keep it even if this
        // one fails.
        GameServer.Handler cloudLogin = server.handler(path);
        // An empty reply object: the one-key login comes back with no user.
        server.route(path, request -> GameServer.Response.ok(new JSONObject()));
        try {
            MobileActivity activity = open(10);
            await(() -> "137****2222".equals(((TextView) activity.findViewById(R.id.tv_lg_login_phone)).getText().toString()));
            click(activity, R.id.btn_lg_onekey_login);
            // The visitor view appears when the SDK moves to the other logins instead of
            // finishing.
            await(() -> activity.findViewById(R.id.lg_login_visitor_view) != null);
            assertFalse(activity.isFinishing());
        } finally {
            server.route(path, cloudLogin);
        }
    }

    /**
     * Under xxhdpi a dp value of 600 would become 1800 pixels, so a bottom margin of exactly 600
     * shows the height is used as pixels.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void theFormRisesByTheKeyboardsHeightInPixels() throws Exception {
        startGuestGame();
        PhoneLoginFragment form = (PhoneLoginFragment) open(14).getSupportFragmentManager().getFragments().get(0);
        form.updateBottomMargin(600, form.getKeyboardTarget());
        assertEquals(600, ((ViewGroup.MarginLayoutParams) form.getKeyboardTarget().getLayoutParams()).bottomMargin);
    }

    @Test
    public void theCaptchaKeptThroughARotationTakesTheChangeButton() throws Exception {
        startGuestGame();
        ActivityController<MobileActivity> screen = Robolectric.buildActivity(MobileActivity.class,
                new Intent(app, MobileActivity.class).putExtra("flow_type", 14)).setup();
        CaptchaDialogFragment.newInstance("", 1, new CaptchaDialogFragment.CaptchaListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onConfirm(String code, int scenario) {
            }
        }).show(screen.get().getSupportFragmentManager(), "captcha");
        // Lets the dialog be added before the activity is recreated.
        idle();
        // Recreation destroys the activity; the fragment manager restores the dialog under its
        // "captcha" tag.
        screen.recreate();
        DialogFragment captcha = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("captcha");
        captcha.getDialog().findViewById(R.id.change_btn).performClick();
        assertTrue(captcha.getDialog().isShowing());
    }

    @Test
    public void guestBindsAPhoneAndTheBoundUserComesBack() throws Exception {
        startGuestGame();
        // No line number on the device.
        sim(null);
        // the SDK takes logins once it has its app id
        await(() -> !TextUtils.isEmpty(AppConfig.getAppId()));
        // With no held account, the login below yields a guest.
        AppData.getInstance().clearUser(); // a player the SDK holds no account for
        // A plain activity plays the game, and its shadow records the screens the SDK starts from
        // it.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LoginResultParser guest = login(game);
        assertTrue(guest.isGuest);

        // The listener is unused; the bound user is read from AppData through enterCode.
        GameSdk.getInstance().bindAccount(game, new ProfileListener() {
            @Override
            public void onUserInfo(LoginResultParser parser) {
            }

            @Override
            public void onLoginResult(ApiException e) {
            }
        });
        MobileActivity bind = open(shadowOf(game).getNextStartedActivityForResult().intent);
        // without a SIM number the one-key screen hands over to the phone bind screen
        await(() -> bind.findViewById(R.id.lg_et_input_phone) != null);
        ((EditText) bind.findViewById(R.id.lg_et_input_phone)).setText("13655556666");
        click(bind, R.id.lg_btn_next);

        LoginResultParser user = enterCode(bind, "13655556666");
        // The same user id shows that binding turned the guest into the phone account rather than
        // making a new one.
        assertEquals(guest.userId, user.userId);
        assertFalse(user.isGuest);
        // The server's record must no longer be a guest either.
        assertFalse(LoginRoutes.users.get(user.userId).isGuest);
    }
}

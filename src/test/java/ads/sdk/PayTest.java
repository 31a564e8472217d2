package ads.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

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

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import account.antiaddiction.RealNameManager;
import app.login.LoginConfig;
import login.listener.AccountListener;
import login.listener.ErrorListener;
import login.listener.FailureListener;
import sdk.api.ApiException;
import stub.server.GameServer;
import stub.server.PayRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payment as a game asks for it: the order created on the server, the cash desk page, the payment
 * app's answer or the order's status on return, and the result in the game's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Activity game;
    private ActivityController<MobileActivity> desk;

    /** What a pay or can-pay callback received. */
    static class Answer implements ErrorListener, FailureListener {
        Integer code;
        String message;

        @Override
        public void onError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public void onFailure(int code, String message) {
            onError(code, message);
        }
    }

    @Before
    public void startSdk() throws Exception {
        GameServer.start();
        stopSdk();
        Application app = RuntimeEnvironment.getApplication();
        String appId = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("GAME_APP_ID");
        SdkFacade.init(app, new LoginConfig.Builder().setAppId(appId).setAppName("Game").setChannel("official")
                .setLoginMode(2).build());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopSdk() throws Exception {
        for (Class<?> type : new Class<?>[]{GameSdk.class, RealNameManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void canPayAnswersFromTheServerForTheLoggedInUserOnly() {
        Answer before = new Answer();
        GameSdk.getInstance().canBePaid(before);
        await(() -> before.code != null);
        assertEquals(PayRoutes.TOKEN_INVALID, (int) before.code);

        logIn();
        Answer after = new Answer();
        GameSdk.getInstance().canBePaid(after);
        await(() -> after.code != null);
        assertEquals(0, (int) after.code);
        assertEquals("当前用户可支付", after.message);
    }

    @Test
    public void aPaymentLeftUnpaidInAlipayEndsCancelled() throws Exception {
        Answer answer = new Answer();
        WebView page = openCashDesk(answer);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link(page, "alipays:"));
        returnResult();
        assertEquals(104, (int) answer.code);
        assertEquals("1---6001:用户中途取消", answer.message);
    }

    @Test
    public void aWeChatPaymentTheServerMarksPaidEndsWithCode0() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(weChat);
        Answer answer = new Answer();
        WebView page = openCashDesk(answer);
        String link = link(page, "weixin:");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        assertEquals(link, shadowOf(desk.get()).getNextStartedActivity().getDataString());

        // the player pays in WeChat and comes back to the cash desk
        PayRoutes.markPaid(link.substring(link.indexOf("order_no=") + 9));
        desk.pause().resume();
        returnResult();
        assertEquals(0, (int) answer.code);
        assertEquals("2---PAID:支付成功", answer.message);
    }

    private void logIn() {
        final LoginResultParser[] user = new LoginResultParser[1];
        GameSdk.getInstance().login(game, new AccountListener() {
            public void onUserInfo(LoginResultParser info) {
                user[0] = info;
            }

            public void onLoginResult(ApiException e) {
            }
        });
        await(() -> user[0] != null);
    }

    /** Logs in, asks to pay 6 yuan and opens the cash desk that the game's activity is sent to. */
    private WebView openCashDesk(Answer answer) {
        logIn();
        Map<String, String> order = new HashMap<>();
        order.put("product_name", "60钻石");
        order.put("total_amount", "600");
        GameSdk.getInstance().pay(game, order, answer);
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        desk = Robolectric.buildActivity(MobileActivity.class, intent).setup();
        return desk.get().findViewById(R.id.ss_webview);
    }

    /** The link of the page that the cash desk shows, by its scheme. */
    private static String link(WebView page, String scheme) throws Exception {
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher matcher = Pattern.compile("href=\"(" + scheme + "[^\"]*)\"").matcher(html);
            assertTrue(html, matcher.find());
            return matcher.group(1);
        }
    }

    /** Waits until the cash desk closes, then hands its result to the SDK as the game does. */
    private void returnResult() {
        await(() -> desk.get().isFinishing());
        Intent result = shadowOf(desk.get()).getResultIntent();
        assertNotNull(result);
        GameSdk.getInstance().handleActivityResult(result);
    }

    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}

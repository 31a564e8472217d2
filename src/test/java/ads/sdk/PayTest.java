/*
 * Drives in-game payment end to end under Robolectric against the local game server. Before each
 * test, the server starts, the SDK is reset and initialised again, and a bare host activity is
 * built. A pay call makes that activity start the cash desk for a result. openCashDesk builds the
 * desk from that recorded intent, link fetches the page it loaded and extracts a payment link, and
 * the web client is made to follow that link. returnResult then waits for the desk to finish and
 * passes its result intent back to the SDK, whose answer lands in an Answer. The can-pay test
 * checks the server's answer before and after a login.
 */
package ads.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.alranix.game.R;
import com.ss.union.login.sdk.activity.MobileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import login.listener.ErrorListener;
import login.listener.FailureListener;
import stub.server.GameServer;
import stub.server.LoginRoutes;
import stub.server.PayRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestSdk.await;
import static testing.TestSdk.config;
import static testing.TestSdk.login;
import static testing.TestSdk.resetSdk;

/**
 * Payment as a game asks for it: the order created on the server, the cash desk page, the payment
 * app's answer or the order's status on return, and the result in the game's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The activity that pay and login run against; it is rebuilt before each test.
     */
    private Activity game;
    /**
     * Set only by openCashDesk and read by returnResult and the payment tests, so openCashDesk
     * must run before either.
     */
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
            // A failure is recorded exactly as an error is, so the tests cannot tell the two kinds
            // apart.
            onError(code, message);
        }
    }

    @Before
    public void startSdk() throws Exception {
        GameServer.start();
        resetSdk();
        SdkFacade.init(RuntimeEnvironment.getApplication(), config(2).build());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void canPayAnswersFromTheServerForTheLoggedInUserOnly() throws Exception {
        Answer before = new Answer();
        GameSdk.getInstance().canBePaid(before);
        await(() -> before.code != null);
        assertEquals(LoginRoutes.TOKEN_INVALID, (int) before.code);

        // The same call made again after a login must now succeed with code 0 and the expected
        // message.
        login(game);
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
        // The simulated page follows its payment link; the desk is then expected to finish on its
        // own, and its result carries code 104 and the expected message.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link(page, "alipays:"));
        returnResult();
        assertEquals(104, (int) answer.code);
        assertEquals("1---6001:用户中途取消", answer.message);
    }

    @Test
    public void aWeChatPaymentTheServerMarksPaidEndsWithCode0() throws Exception {
        // Registering a package with this name makes the payment app look installed, so the desk
        // can start it with the link as the intent data.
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
        // Pausing and resuming the desk acts as the player's return from the payment app, the
        // moment the class documentation describes for reading the order's status.
        desk.pause().resume();
        returnResult();
        assertEquals(0, (int) answer.code);
        assertEquals("2---PAID:支付成功", answer.message);
    }

    /** Logs in, asks to pay 6 yuan and opens the cash desk that the game's activity is sent to. */
    private WebView openCashDesk(Answer answer) throws Exception {
        login(game);
        Map<String, String> order = new HashMap<>();
        order.put("product_name", "60钻石");
        // The value 600 for the 6 yuan named in the method comment means the amount is given in
        // hundredths of a yuan.
        order.put("total_amount", "600");
        GameSdk.getInstance().pay(game, order, answer);
        // pay starts the desk asynchronously, so the test polls with peek, which leaves the intent
        // queued, before taking it with get.
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        // The desk is built from the exact intent the SDK sent, so it sees the same order; setup
        // takes it through to resumed.
        desk = Robolectric.buildActivity(MobileActivity.class, intent).setup();
        return desk.get().findViewById(R.id.ss_webview);
    }

    /** The link of the page that the cash desk shows, by its scheme. */
    private static String link(WebView page, String scheme) throws Exception {
        // Robolectric's WebView renders nothing, so the page's HTML is fetched again from the URL
        // it last loaded and decoded as UTF-8.
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The scheme goes into the pattern unescaped, and the group runs up to the closing
            // quote, so href="scheme:abc" yields scheme:abc.
            Matcher matcher = Pattern.compile("href=\"(" + scheme + "[^\"]*)\"").matcher(html);
            // The whole HTML is the failure message, so a page without a matching link shows its
            // content in the report.
            assertTrue(html, matcher.find());
            return matcher.group(1);
        }
    }

    /** Waits until the cash desk closes, then hands its result to the SDK as the game does. */
    private void returnResult() throws Exception {
        await(() -> desk.get().isFinishing());
        Intent result = shadowOf(desk.get()).getResultIntent();
        assertNotNull(result);
        // Only the result intent is passed on; the request code and the result code are not given
        // to the SDK.
        GameSdk.getInstance().handleActivityResult(result);
    }
}

package login.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alranix.game.R;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.Announce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

import app.unity.GameActivity;
import stub.server.AnnounceRoutes;
import stub.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestSdk.idle;
import static testing.TestSdk.opened;
import static testing.TestSdk.resetSdk;

/**
 * The notices that the SDK's start fetches from the server, shown one after the other, and shown
 * again only as their rate allows.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnounceTest {

    @Before
    public void setUp() {
        GameServer.start();
        // Android's clock (DateUtils reads it) shows the same day as the Java clock the SDK reads
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @Test
    public void bothNoticesShowTheFirstTimeAndTheDailyOneNotAgainThatDay() throws Exception {
        AnnounceRoutes.publish(Announce.Type.ANNOUNCE.value, 1, "活动公告", "周末双倍经验");
        AnnounceRoutes.publish(Announce.Type.USER_AGGREMENT.value, 3, "用户协议", "协议全文");

        MobileActivity screen = startAndOpenNotices(2);
        WebView page = screen.findViewById(R.id.activity_webview);
        // a secure page loads no plain-http parts
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        // the activity notice's page gets the notice info once it has loaded
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("周末双倍经验"));
        // its close link goes through the bridge to the agreement notice
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bytedance://close");
        idle();
        assertEquals("用户协议", ((TextView) screen.findViewById(R.id.announce_title)).getText().toString());
        screen.findViewById(R.id.agree_btn).performClick();
        assertTrue(screen.isFinishing());

        // the next start that day shows neither again, only a new notice
        AnnounceRoutes.publish(Announce.Type.ANNOUNCE.value, 1, "新公告", "新内容");
        screen = startAndOpenNotices(1);
        assertEquals("新公告", ((TextView) screen.findViewById(R.id.announce_title)).getText().toString());
    }

    @Test
    public void theOpenScreenShowsTheNoticesOfANewIntent() throws Exception {
        resetSdk();
        Robolectric.buildActivity(GameActivity.class).setup();
        ActivityController<MobileActivity> screen = Robolectric.buildActivity(MobileActivity.class,
                notices("旧协议")).setup();
        screen.newIntent(notices("新协议"));
        idle();
        assertEquals("新协议", ((TextView) screen.get().findViewById(R.id.announce_title)).getText().toString());
    }

    /** The SDK's intent for the notice screen, with one agreement of that title. */
    private static Intent notices(String title) {
        Announce agreement = new Announce();
        agreement.type = Announce.Type.USER_AGGREMENT.value;
        agreement.title = title;
        agreement.url = "https://game.example/agreement";
        ArrayList<Announce> announces = new ArrayList<>(Collections.singletonList(agreement));
        return new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class)
                .putExtra("flow_type", 13).putParcelableArrayListExtra("announces", announces);
    }

    /** Starts the game, which starts the SDK anew, and opens the notice screen it asks for. */
    private static MobileActivity startAndOpenNotices(int count) throws Exception {
        resetSdk();
        Robolectric.buildActivity(GameActivity.class).setup();
        Intent intent = opened(13);
        ArrayList<Announce> announces = intent.getParcelableArrayListExtra("announces");
        assertEquals(count, announces.size());
        return Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
    }
}

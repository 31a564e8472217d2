package login.fragment;

import android.content.Intent;
import android.os.SystemClock;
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

import java.util.ArrayList;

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
        // the activity notice's page gets the notice info once it has loaded
        WebView page = screen.findViewById(R.id.activity_webview);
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

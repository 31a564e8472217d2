package analytics.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import ads.sdk.GameSdk;
import app.unity.GameActivity;
import login.util.EventReporter;
import sdk.analytics.device.CdidHelper;
import stub.server.GameServer;
import stub.server.LogRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageSessionTest {

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** The last uploaded page event that has this key and value. */
    private static JSONObject page(String key, Object value) {
        JSONObject found = null;
        synchronized (LogRoutes.events) {
            for (JSONObject event : LogRoutes.events) {
                found = "page".equals(event.optString("tag")) && value.equals(event.opt(key)) ? event : found;
            }
        }
        return found;
    }

    @Test
    public void aPageIsRecordedWhenItResumesAndPauses() throws Exception {
        GameServer.start();
        Robolectric.buildActivity(GameActivity.class).setup();
        Context context = GameSdk.getInstance().getContext();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // the log drops the events raised before its header is ready
        await(() -> {
            EventReporter.report("test", "ready");
            return LogRoutes.events.stream().anyMatch(event -> "ready".equals(event.optString("tag")));
        });

        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        page.pause().resume();
        String name = Activity.class.getName();
        // the page shown again names the page before it, which was sent with the time spent on it
        await(() -> page("referrer", name) != null);
        JSONObject left = null;
        synchronized (LogRoutes.events) {
            for (JSONObject event : LogRoutes.events) {
                left = "page".equals(event.optString("tag")) && event.optLong("value") >= 0 ? event : left;
            }
        }
        assertEquals(name, left.getString("label"));
        assertEquals(1, left.getInt("new_activity"));
        JSONObject shownAgain = page("referrer", name);
        assertEquals(name, shownAgain.getString("label"));
        assertEquals(-1, shownAgain.getLong("value"));
        // the analytics collectors fill the log's header
        assertEquals(CdidHelper.getCdid(context), LogRoutes.headers.get(0).getString("cdid"));
    }
}

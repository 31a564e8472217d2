/*
 * Checks that page events are uploaded as activities resume and pause. Starting the game activity
 * brings up the SDK, and the network is set to Wi-Fi. A plain activity is then paused and resumed.
 * The log must end up holding an event sent on the pause, with a non-negative value and
 * new_activity 1, and an event for the page shown again, which names the page as its referrer and
 * carries value -1. The log header's cdid must match the one CdidHelper gives for the SDK's
 * context.
 */
package analytics.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ads.sdk.GameSdk;
import app.unity.GameActivity;
import sdk.analytics.device.CdidHelper;
import stub.server.GameServer;
import stub.server.LogRoutes;

import static org.junit.Assert.assertEquals;
import static testing.TestSdk.await;
import static testing.TestSdk.awaitLogReady;
import static testing.TestSdk.network;

@RunWith(RobolectricTestRunner.class)
public class PageSessionTest {

    /** The last uploaded page event that has this key and value. */
    private static JSONObject page(String key, Object value) {
        // The list is scanned under its own lock because uploads may append while it is read. Each
        // later match replaces found, so the last match wins and null means there was none.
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
        network(ConnectivityManager.TYPE_WIFI);
        // Waits until the log can take events before the page under test starts, so that its
        // events are not raised too early.
        awaitLogReady();

        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        page.pause().resume();
        String name = Activity.class.getName();
        // the page shown again names the page before it, which was sent with the time spent on it
        await(() -> page("referrer", name) != null);
        // The pause event is picked out by its non-negative value, since the event for the page
        // shown again carries -1; the last such event is kept.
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

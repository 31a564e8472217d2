/*
 * Checks that a user saved by AppData survives a restart. A parsed user is stored with updateUser.
 * A second AppData is then built over the same storage, given a listener and started with tryInit.
 * After the main looper is idled, the listener must have heard the device id exactly once, and the
 * new state must return the token, the open id, the mobile and the scope entry. Both states are
 * then cleared, and the storage copy must still hold the user with auto-login on. The test ends by
 * overwriting that copy with auto-login off.
 */
package app.login.data;

import android.content.Context;
import android.os.Looper;

import com.ss.union.login.sdk.model.LoginInfo;
import com.ss.union.login.sdk.model.LoginResultParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ads.sdk.GameSdk;
import app.unity.GameActivity;
import common.config.AppConfig;
import stub.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    @Test
    public void savedUserOutlivesRestartAndListenerGetsDeviceId() throws Exception {
        GameServer.start();
        Robolectric.buildActivity(GameActivity.class).setup();
        Context context = GameSdk.getInstance().getContext();
        LoginResultParser user = LoginResultParser.parse(new JSONObject(
                "{\"user_id\":\"7\",\"open_id\":\"open_7\",\"token\":\"t7\",\"login_type\":\"phone\","
                        + "\"mobile\":\"13800138000\",\"third_party_scope\":[\"video.create\"]}"));
        AppData.getInstance().updateUser(user, true);

        // the next start: a new state over the same storage
        AppData restarted = new AppData(GameSdk.getInstance(), 1);
        final List<String> dids = new ArrayList<>();
        restarted.addListener(new AppData.OnUserChangeListener() {
            @Override
            public void onChanged(String did) {
                dids.add(did);
            }
        });
        restarted.tryInit(context);
        // The listener call is posted by tryInit, so the looper is idled before the heard ids are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, dids.size());
        assertEquals(AppConfig.getDeviceId(), dids.get(0));
        assertFalse(dids.get(0).isEmpty());
        assertEquals("t7", restarted.getToken());
        assertEquals("open_7", restarted.getOpenId());
        assertEquals("13800138000", restarted.getLastMobile());
        // The preference holds third_party_scope as a JSON object, whose auto_login_token equals
        // the saved token t7.
        assertEquals("t7", new JSONObject(restarted.getPreferences().getString("third_party_scope", ""))
                .getString("auto_login_token"));

        // logging out keeps the storage copy for the next login
        restarted.clearUser();
        // Both the restarted state and the shared instance are cleared, so no user is left in
        // memory, while the storage copy keeps the user.
        AppData.getInstance().clearUser();
        assertNull(restarted.getCurrentUser());
        LoginInfo saved = restarted.readUserDataFromSd(context);
        assertEquals("7", saved.account.userId);
        assertTrue(saved.autoLogin);
        // this made-up user must not log in the tests after this one
        restarted.saveUserDataToSd(context, new LoginInfo(user, false));
    }
}

package testing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.alranix.game.R;
import com.ss.union.login.sdk.model.LoginResultParser;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import account.antiaddiction.RealNameManager;
import ads.sdk.GameSdk;
import app.login.LoginConfig;
import login.listener.AccountListener;
import login.util.EventReporter;
import sdk.api.ApiException;
import stub.server.LogRoutes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What several test classes share: waiting on the main looper, starting the SDK anew, logging in,
 * the screens the SDK opens, the device's network and the events the server stand-in received.
 */
public final class TestSdk {
    private TestSdk() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server answers come on other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Drops the SDK and its anti-addiction hub: the next start makes them anew, as a new process does. */
    public static void resetSdk() throws Exception {
        setStatic(GameSdk.class, "instance", null);
        setStatic(RealNameManager.class, "instance", null);
    }

    /** The config a game starts the SDK with: the app id of the manifest's app-id record, in this login mode. */
    public static LoginConfig.Builder config(int loginMode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String appId = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("GAME_APP_ID");
        return new LoginConfig.Builder().setAppId(appId).setAppName("Game").setChannel("official")
                .setLoginMode(loginMode);
    }

    /** Logs in through the SDK's login call, as a game does; returns the user once it is in. */
    public static LoginResultParser login(Activity game) throws Exception {
        LoginResultParser[] user = new LoginResultParser[1];
        GameSdk.getInstance().login(game, new AccountListener() {
            @Override
            public void onUserInfo(LoginResultParser info) {
                user[0] = info;
            }

            @Override
            public void onLoginResult(ApiException e) {
            }
        });
        await(() -> user[0] != null);
        return user[0];
    }

    /** Clicks the view once it is shown; the SDK's screens ignore clicks in their first 500 ms. */
    public static void click(Activity activity, int id) throws Exception {
        await(() -> activity.findViewById(id) != null);
        Thread.sleep(600);
        activity.findViewById(id).performClick();
        idle();
    }

    /** A new account's login goes on to the real-name form, which an adult fills in. */
    public static void passRealName(Activity screen) throws Exception {
        await(() -> screen.findViewById(R.id.lg_rl_name_et) != null);
        ((TextView) screen.findViewById(R.id.lg_rl_name_et)).setText("张三");
        ((TextView) screen.findViewById(R.id.lg_rl_card_et)).setText("11010519491231002X");
        click(screen, R.id.lg_submit_fl);
    }

    /** The next MobileActivity screen of that flow that the SDK opens. */
    public static Intent opened(int flowType) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next; found[0] == null
                    && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = next.getIntExtra("flow_type", 0) == flowType ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Puts the device on a network of this type (ConnectivityManager.TYPE_*), or on none when it is negative. */
    public static void network(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** The last event of this tag that the server received, or null. */
    public static JSONObject uploaded(String tag) {
        JSONObject last = null;
        synchronized (LogRoutes.events) {
            for (JSONObject event : LogRoutes.events) {
                last = tag.equals(event.optString("tag")) ? event : last;
            }
        }
        return last;
    }

    /** The event log drops the events raised before its header is ready: reports one until it arrives. */
    public static void awaitLogReady() throws Exception {
        await(() -> {
            EventReporter.report("test", "ready");
            return uploaded("ready") != null;
        });
    }
}

/*
 * Launches GameActivity against the stub GameServer and checks what the SDK does when it starts.
 * It downloads the effect and music packs, stores the remote config and share hashtag, and records
 * a device id. It also drives Unity's login through JniService.onLogin with the Umeng path forced.
 * Platform apps are faked by registering resolvers for Umeng's auth intents, and the test answers
 * the intent the activity starts for result. It then reads the reply from the static
 * UnityPlayer.messages list, which is cleared before each test.
 */
package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.alranix.service.JniService;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import ads.sdk.AntiAddictionConfig;
import ads.sdk.GameSdk;
import app.bridge.SdkBridge;
import app.effect.loader.ResourceDirs;
import app.unity.GameActivity;
import common.config.AppConfig;
import stub.server.ConfigRoutes;
import stub.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestSdk.await;
import static testing.TestSdk.setStatic;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    private GameActivity activity;

    @Before
    public void launch() {
        // The server has to be running before the activity is built, because the SDK's start makes
        // its config requests during setup.
        GameServer.start();
        // messages is a static list that would otherwise hold replies from earlier tests, and
        // answer reads the last entry.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void launchStartsTheSdkWithTheRemoteConfigAndPacks() throws Exception {
        final Context context = GameSdk.getInstance().getContext();
        // The pack folder names carry the version the stub server serves, so the expected paths
        // follow ConfigRoutes rather than fixed numbers.
        final File effect = new File(ResourceDirs.getEffectsDir(context), "effect_mv_" + ConfigRoutes.effectVersion + "/template.json");
        final File music = new File(ResourceDirs.getMusicDir(context), "bgm_" + ConfigRoutes.musicVersion + "/music.json");
        // the hashtag is the last value stored
        await(() -> effect.exists() && music.exists()
                && !AntiAddictionConfig.getInstance().getShareConfig().hashTag.isEmpty());

        assertFalse(AppConfig.getDeviceId().isEmpty());
        AntiAddictionConfig config = AntiAddictionConfig.getInstance();
        assertEquals(ConfigRoutes.effectVersion, config.getLocalConfig().effectVersion);
        // the server names the hashtag after the app id of the app-id record in the manifest
        assertEquals("#game100001", config.getShareConfig().hashTag);
        // Expects config_status to have been written as 0; the -1 default would mean the key was
        // never stored.
        assertEquals(0, GameSdk.getInstance().getPrefs().getInt("config_status", -1));
    }

    /**
     * Makes the platform look installed by registering an auth activity for the exact intent
     * UMShareAPI builds for it.
     */
    private void install(SHARE_MEDIA platform) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = platform.packageName;
        info.activityInfo.name = platform.packageName + ".AuthActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(UMShareAPI.authIntent(platform), info);
    }

    /** Plays the platform's app: answers the SDK's request for the user; returns what Unity got. */
    private String answer(SHARE_MEDIA platform, int resultCode, Intent data) {
        // Takes the next intent started for result, so each call to answer consumes exactly one
        // login request.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(platform.packageName, asked.intent.getPackage());
        shadowOf(activity).receiveResult(asked.intent, resultCode, data);
        // Runs the main-looper work queued by the result, so the reply to Unity has been sent
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String sent = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertTrue(sent, sent.startsWith("Platform.LoginData("));
        // Strips the call wrapper and its closing parenthesis: "Platform.LoginData({...})" becomes
        // "{...}", and "Platform.LoginData()" becomes "".
        return sent.substring("Platform.LoginData(".length(), sent.length() - 1);
    }

    @Test
    public void umengLoginHandsTheUserToUnityAndEmptyOnCancelOrError() throws Exception {
        // Unity's login goes to Umeng only while no SdkBridge is registered
        setStatic(SdkBridge.class, "instance", null);
        install(SHARE_MEDIA.QQ);
        // The package check in answer pairs onLogin(3) with QQ here and onLogin(1) with WEIXIN
        // below.
        JniService.onLogin(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The quoted name checks that quotes in user data survive the JSON sent to Unity.
        JSONObject user = new JSONObject(answer(SHARE_MEDIA.QQ, Activity.RESULT_OK, new Intent().putExtra("uid", "q-7").putExtra("name", "Ann \"Q\"")));
        assertEquals("q-7", user.getString("uid"));
        assertEquals("Ann \"Q\"", user.getString("name"));

        install(SHARE_MEDIA.WEIXIN);
        JniService.onLogin(1);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled authorization reaches Unity as an empty LoginData argument.
        assertEquals("", answer(SHARE_MEDIA.WEIXIN, Activity.RESULT_CANCELED, null));

        // the platform's app fails to authorize
        JniService.onLogin(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", answer(SHARE_MEDIA.WEIXIN, Activity.RESULT_FIRST_USER, new Intent().putExtra("error_msg", "auth denied")));
    }
}

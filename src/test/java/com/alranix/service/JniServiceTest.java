/*
 * Calls the static JniService entry points that Unity uses, after GameActivity has been launched
 * against the stub GameServer. Each call is checked through an effect the test can observe: the
 * payment reply in UnityPlayer.messages, the vibrator and clipboard shadows, and whether a QQ
 * group intent can be resolved. The static message list is cleared before each test.
 */
package com.alranix.service;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.unity.GameActivity;
import stub.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JniServiceTest {
    private GameActivity activity;

    @Before
    public void start() {
        UnityPlayer.messages.clear();
        GameServer.start();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void toPayAnswersUnity() {
        // The reply echoes the first argument and adds #1: toPay(4, 2) produces "4#1".
        JniService.toPay(4, 2);
        assertEquals("Platform.PaymentReturnData(4#1)", UnityPlayer.messages.get(0));
    }

    @Test
    public void deviceCalls() {
        assertFalse(JniService.isIphoneX());
        assertEquals("official", JniService.getChannel());

        JniService.vibrate(200);
        JniService.hideLogo();
        // Idles the main looper so that any work these calls posted has run before the vibrator is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());

        JniService.copyTextToClipboard("room 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void joinQQGroupNeedsAnAppThatTakesTheIntent() {
        // With activity checking on, an intent that nothing resolves cannot be started, so
        // joinQQGroup reports false while no QQ is registered.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(JniService.joinQQGroup("k1"));

        Intent intent = new Intent();
        // The registered intent must match the one joinQQGroup builds for key k1, whose url
        // carries k1 in its encoded query.
        intent.setData(android.net.Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3Dk1"));
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "QQ";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, qq);
        assertTrue(JniService.joinQQGroup("k1"));
    }
}

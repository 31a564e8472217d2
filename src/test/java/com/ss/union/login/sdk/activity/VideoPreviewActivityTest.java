/*
 * Runs the video share flow end to end against the stub GameServer, with a fresh SDK and player
 * for each test. A login helper drives MobileActivity, and for Douyin also
 * TikTokLoginEntryActivity and real-name verification. publishMv and shareRecordVideo start
 * VideoPreviewActivity for result; the test builds that activity from the started intent, taps
 * share, and returns the preview's result through handleActivityResult. Outcomes are read from
 * HeardCallback.heard and from the bytes the server stores in ShareRoutes.uploads, which is
 * cleared before each test. Authorization.account sets the Douyin account the faked authorization
 * returns.
 */
package com.ss.union.login.sdk.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alranix.game.R;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.ss.union.login.sdk.model.LoginResultParser;
import com.ss.union.sdk.login.activity.TikTokLoginEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import ads.sdk.GameSdk;
import app.login.data.AppData;
import app.effect.loader.EffectConfig;
import app.effect.loader.HeardCallback;
import app.effect.loader.ResourceDirs;
import app.unity.GameActivity;
import applog.net.RequestManager;
import applog.net.ResponseCallback;
import login.listener.AccountListener;
import sdk.api.ApiException;
import sdk.api.ApiUrls;
import stub.server.ConfigRoutes;
import stub.server.GameServer;
import stub.server.ShareRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestSdk.await;
import static testing.TestSdk.click;
import static testing.TestSdk.passRealName;
import static testing.TestSdk.resetSdk;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {
    private GameActivity activity;
    /**
     * The same callback instance collects every outcome within a test, so each assertion on heard
     * covers the whole test.
     */
    private final HeardCallback callback = new HeardCallback();

    @Before
    public void launch() throws Exception {
        GameServer.start();
        ShareRoutes.uploads.clear();
        resetSdk(); // a new player in a new process
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Writes the text with the platform's default charset after creating any missing folders, and
     * returns the absolute path the SDK calls take.
     */
    private static String write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file.getAbsolutePath();
    }

    /** Waits for the MV template that the remote config's effect pack unpacks at the SDK's start. */
    private void awaitMvTemplate() throws Exception {
        File template = new File(ResourceDirs.getEffectsDir(activity), "effect_mv_" + ConfigRoutes.effectVersion + "/template.json");
        await(template::isFile);
    }

    /** The game's login: the login screen opens, where the player picks this way; returns the user. */
    private LoginResultParser login(int way) throws Exception {
        // A one-element array lets the listener pass the user out to the waiting test thread.
        LoginResultParser[] user = new LoginResultParser[1];
        GameSdk.getInstance().login(activity, new AccountListener() {
            @Override
            public void onUserInfo(LoginResultParser info) {
                user[0] = info;
            }

            @Override
            public void onLoginResult(ApiException e) {
            }
        });
        // The login screen may be started asynchronously, so the test waits until an intent
        // started for result is present.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Builds the login screen from the exact intent the SDK started, so the screen receives
        // the SDK's extras.
        MobileActivity screen = Robolectric.buildActivity(MobileActivity.class, asked).setup().get();
        click(screen, way);
        if (way == R.id.lg_login_dy_view) {
            // Creating the entry activity with the intent the screen started plays Douyin's answer
            // to the login.
            Robolectric.buildActivity(TikTokLoginEntryActivity.class, shadowOf(screen).getNextStartedActivity()).create();
            passRealName(screen);
        }
        await(screen::isFinishing);
        // Delivers the screen's result code and data to the game activity, as the system would
        // after the screen finishes.
        shadowOf(activity).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        await(() -> user[0] != null);
        return user[0];
    }

    /** Opens the preview the SDK asked for and taps share. */
    private VideoPreviewActivity share() throws Exception {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, asked).setup().get();
        // Share is tapped only once it becomes enabled, because a tap before then would be
        // ignored.
        await(() -> preview.findViewById(R.id.share).isEnabled());
        preview.findViewById(R.id.share).performClick();
        return preview;
    }

    /** Hands the preview's result to the SDK as a game does. */
    private static void returnResult(VideoPreviewActivity preview) {
        GameSdk.getInstance().handleActivityResult(shadowOf(preview).getResultIntent());
    }

    @Test
    public void aDouyinUsersMvOfTwoClipsIsPreviewedExportedAndUploaded() throws Exception {
        Authorization.account = "dy-mv";
        assertEquals("douyin", login(R.id.lg_login_dy_view).loginType);
        awaitMvTemplate();
        // The first clip ends in "|", so the joined upload reads "first clip|second clip" only
        // when the clips are combined in the order given.
        String first = write(new File(activity.getCacheDir(), "clip1.mp4"), "first clip|");
        String second = write(new File(activity.getCacheDir(), "clip2.mp4"), "second clip");

        GameSdk.getInstance().publishMv(activity, new String[]{first, second}, callback);
        VideoPreviewActivity preview = share();
        // the Douyin login's scopes: no authorization is asked again
        assertTrue(preview.isFinishing());
        returnResult(preview);

        assertEquals(Collections.singletonList("published 0"), callback.heard);
        await(() -> ShareRoutes.uploads.size() == 1);
        assertEquals("first clip|second clip", new String(ShareRoutes.uploads.get(0)));
    }

    @Test
    public void theMvPreviewShowsHowFarItHasPlayed() throws Exception {
        awaitMvTemplate();
        String clip = write(new File(activity.getCacheDir(), "clip.mp4"), "clip");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class,
                new Intent().putExtra("type", 3).putExtra("paths", new String[]{clip})).setup().get();
        await(() -> preview.findViewById(R.id.share).isEnabled());

        // one second into the thirty
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 3 is consistent with whole-percent progress: 1000 * 100 / 30000 = 3 in integer
        // arithmetic.
        assertEquals(3, ((ProgressBar) preview.findViewById(R.id.pb_play_bar)).getProgress());
        assertEquals("00:01", ((TextView) preview.findViewById(R.id.position)).getText().toString());
        assertEquals("00:30", ((TextView) preview.findViewById(R.id.duration)).getText().toString());
    }

    @Test
    public void aGuestsRecordingIsUploadedOnceDouyinAuthorizes() throws Exception {
        Authorization.account = "dy-share";
        // A visitor login has no Douyin authorization, so the share below has to ask Douyin for
        // one.
        assertTrue(login(R.id.lg_login_visitor_view).isGuest);
        String recording = write(new File(EffectConfig.getRecordDir(), "game.mp4"), "recorded");

        GameSdk.getInstance().shareRecordVideo(activity, recording, callback);
        VideoPreviewActivity preview = share();
        // Douyin answers the authorization through the entry activity
        Robolectric.buildActivity(TikTokLoginEntryActivity.class, shadowOf(preview).getNextStartedActivity()).create();
        await(preview::isFinishing);
        returnResult(preview);

        assertEquals(Collections.singletonList("published 0"), callback.heard);
        await(() -> ShareRoutes.uploads.size() == 1);
        assertEquals("recorded", new String(ShareRoutes.uploads.get(0)));
        // the upload went with the authorized Douyin user's open id and token, which the SDK now holds
        assertEquals("douyin_dy-share", AppData.getInstance().getCurrentUser().name);
    }

    @Test
    public void aRecordingSharedWithNoCallbackIsCancelledOrUploaded() throws Exception {
        Authorization.account = "dy-quiet";
        login(R.id.lg_login_dy_view);
        String recording = write(new File(EffectConfig.getRecordDir(), "game.mp4"), "recorded");

        // A null callback must not stop the flow, whether the share is cancelled or completed.
        GameSdk.getInstance().shareRecordVideo(activity, recording, null);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, asked).setup().get();
        // Closing the preview instead of sharing makes its result a cancellation.
        preview.findViewById(R.id.image_close).performClick();
        returnResult(preview);

        // After the cancellation, sharing the same recording again still reaches the server.
        GameSdk.getInstance().shareRecordVideo(activity, recording, null);
        returnResult(share());
        await(() -> ShareRoutes.uploads.size() == 1);
        assertEquals("recorded", new String(ShareRoutes.uploads.get(0)));
    }

    @Test
    public void anUploadWithoutADouyinAuthorizationFails() throws Exception {
        String recording = write(new File(EffectConfig.getRecordDir(), "game.mp4"), "recorded");
        // The full name is needed because sdk.api.ApiException is imported under the same simple
        // name.
        applog.net.ApiException[] failed = new applog.net.ApiException[1];
        // No one has logged in since resetSdk, so this upload is made without any Douyin
        // authorization.
        RequestManager.getInstance().uploadVideo(activity, ApiUrls.UPLOAD_VIDEO_URL, recording, 1, null,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onFailure(applog.net.ApiException e) {
                        failed[0] = e;
                    }
                });
        await(() -> failed[0] != null);
        assertTrue(ShareRoutes.uploads.isEmpty());
    }
}

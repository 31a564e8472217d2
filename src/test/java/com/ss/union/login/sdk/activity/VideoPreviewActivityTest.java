package com.ss.union.login.sdk.activity;

import android.content.Intent;

import com.alranix.game.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import ads.sdk.GameSdk;
import app.effect.loader.EffectConfig;
import app.effect.loader.HeardCallback;
import app.effect.loader.ResourceDirs;
import app.unity.GameActivity;
import stub.server.GameServer;
import stub.server.LoginRoutes;
import stub.server.ShareRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestSdk.await;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {
    private GameActivity activity;
    private final HeardCallback callback = new HeardCallback();

    @Before
    public void launch() throws Exception {
        GameServer server = GameServer.start();
        ShareRoutes.uploads.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // a user who has authorized Douyin to publish videos
        LoginRoutes.Account user = LoginRoutes.newAccount("douyin");
        LoginRoutes.reply(server, user);
        GameSdk.getInstance().getPrefs().edit().putString("third_party_scope", new JSONObject()
                .put("third_party_scope", new JSONArray(Arrays.asList("video.create", "user_info")))
                .put("open_id", user.openId).put("auto_login_token", user.token).toString()).apply();
        shadowOf(activity).clearNextStartedActivities();
    }

    private static String write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file.getAbsolutePath();
    }

    /** Opens the preview the SDK asked for, taps share and hands its result to the SDK as a game does. */
    private VideoPreviewActivity share() throws Exception {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, asked).setup().get();
        await(() -> preview.findViewById(R.id.share).isEnabled());
        preview.findViewById(R.id.share).performClick();
        assertTrue(preview.isFinishing());
        GameSdk.getInstance().handleActivityResult(shadowOf(preview).getResultIntent());
        return preview;
    }

    @Test
    public void anMvOfTwoClipsIsPreviewedExportedAndUploaded() throws Exception {
        // an MV template, as the remote config's effect zip unpacks it
        write(new File(ResourceDirs.getEffectsDir(activity), "effect_mv/template.json"), "{}");
        String first = write(new File(activity.getCacheDir(), "clip1.mp4"), "first clip|");
        String second = write(new File(activity.getCacheDir(), "clip2.mp4"), "second clip");

        GameSdk.getInstance().publishMv(activity, new String[]{first, second}, callback);
        share();

        assertEquals(Collections.singletonList("published 0"), callback.heard);
        await(() -> ShareRoutes.uploads.size() == 1);
        assertEquals("first clip|second clip", new String(ShareRoutes.uploads.get(0)));
    }

    @Test
    public void aSharedRecordingIsUploaded() throws Exception {
        String recording = write(new File(EffectConfig.getRecordDir(), "game.mp4"), "recorded");

        GameSdk.getInstance().shareRecordVideo(activity, recording, callback);
        share();

        assertEquals(Collections.singletonList("published 0"), callback.heard);
        await(() -> ShareRoutes.uploads.size() == 1);
        assertEquals("recorded", new String(ShareRoutes.uploads.get(0)));
    }
}

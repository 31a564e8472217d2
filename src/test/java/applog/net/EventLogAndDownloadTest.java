/*
 * Exercises the SDK's event log and network layer against the stub GameServer. The tests cover
 * events kept offline and sent later on Wi-Fi, app ids refreshed from an encrypted reply, and
 * cross-promotion videos downloaded and marked, including after an upgrade from a version 2
 * database and when a video is missing. They also cover an app download with its click and finish
 * reports, and cookies kept by PersistentCookieStore across instances and per domain. The
 * LogRoutes maps and the SDK singletons are shared across tests. For that reason, tests make their
 * tags and ids unique with System.nanoTime() and remove the entries they add inside finally.
 */
package applog.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import ads.sdk.GameSdk;
import app.fenvifen.download.FenviFenDownloader;
import app.gamelog.db.LogDatabase;
import app.unity.GameActivity;
import downloader.api.core.DownloadController;
import downloader.api.core.DownloadStatusListener;
import downloader.api.core.DownloadTask;
import downloader.api.model.DownloadInfo;
import applog.promotion.Recommendation;
import applog.util.CryptoUtils;
import host.common.lib.core.media.cache.VideoFileLocator;
import login.util.EventReporter;
import sdk.api.ApiUrls;
import stub.server.GameServer;
import stub.server.LogRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.TestSdk.await;
import static testing.TestSdk.awaitLogReady;
import static testing.TestSdk.network;
import static testing.TestSdk.resetSdk;
import static testing.TestSdk.setStatic;
import static testing.TestSdk.uploaded;

@RunWith(RobolectricTestRunner.class)
public class EventLogAndDownloadTest {
    private Context context;

    /** Starts the game and with it the SDK, on Wi-Fi. */
    private void launch() {
        GameServer.start();
        Robolectric.buildActivity(GameActivity.class).setup();
        // The context comes from GameSdk, so it is only valid after the activity's setup has
        // started the SDK.
        context = GameSdk.getInstance().getContext();
        network(ConnectivityManager.TYPE_WIFI);
    }

    private void launchWithLogReady() throws Exception {
        launch();
        awaitLogReady();
    }

    @Test
    public void anEventIsStoredOfflineAndUploadedOnWifi() throws Exception {
        launchWithLogReady();
        network(-1);
        // A nanoTime suffix keeps this tag apart from events that other tests left in the upload
        // record.
        String tag = "offline_" + System.nanoTime();
        EventReporter.report("test", tag, "label", 7L, new JSONObject().put("k", "v"));
        // Gives the reporter time to attempt a send; a null result then shows that nothing was
        // uploaded without a connection.
        Thread.sleep(500);
        assertEquals(null, uploaded(tag));

        // the next event on Wi-Fi sends the stored ones with it
        network(ConnectivityManager.TYPE_WIFI);
        EventReporter.report("test", "online");
        await(() -> uploaded(tag) != null);
        JSONObject event = uploaded(tag);
        assertEquals("label", event.getString("label"));
        assertEquals(7, event.getLong("value"));
        assertEquals("v", event.getString("k"));
        // The newest upload's headers carry the manifest's app id, 100001.
        assertEquals("100001", LogRoutes.headers.get(LogRoutes.headers.size() - 1).getString("local_app_id"));
    }

    @Test
    public void theAppIdsAreUpdatedFromTheEncryptedReply() throws Exception {
        // A unique dy_appID means the wait below can only succeed on this test's reply.
        String dyAppId = "aw" + System.nanoTime();
        LogRoutes.appIds.put("100001", new JSONObject().put("appID", "100001").put("dy_appID", dyAppId)
                .put("ad_appID", "5100001").put("ap_appID", "200001").put("tt_appID", "tt100001"));
        try {
            launch();
            // the SDK asks with the app-id record it started with
            AppIdUpdater.startUpdate(CryptoUtils.encrypt("{\"appID\":\"100001\"}"));
            SharedPreferences prefs = context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
            // The stored appID is encrypted, so each poll decrypts it; the "" default covers the
            // period before anything has been stored.
            await(() -> CryptoUtils.decrypt(prefs.getString("appID", "")).contains(dyAppId));
        } finally {
            // Removing the record in finally keeps later tests on the server's default reply, even
            // when this test fails.
            LogRoutes.appIds.remove("100001");
        }
    }

    @Test
    public void aCrossPromotionVideoIsDownloadedAndMarked() throws Exception {
        // The remainder keeps rec ids below 100000; the game id is derived as 300 + recId.
        int recId = (int) (System.nanoTime() % 100000);
        JSONObject game = LogRoutes.promote(recId, 300 + recId, "com.promoted.game" + recId, "Promoted");
        launch();
        // Posting to the cross-recommend URL and parsing the reply is what queues the video
        // downloads.
        Recommendation.parseRecommendations(RequestManager.getInstance().post(ApiUrls.CROSS_RECOMMEND_URL, null));
        await(() -> LogDatabase.getInstance(context).countVideoDownloads(recId) == 1);
        File video = VideoFileLocator.getVideoFile(context, game.getString("video_url"), recId);
        // Compares the saved file byte for byte with the content LogRoutes serves for that video
        // path.
        assertArrayEquals(LogRoutes.content("/game_sdk/cross_recommend/video/" + recId + ".mp4", 20000),
                Files.readAllBytes(video.toPath()));
    }

    @Test
    public void aCrossPromotionVideoIsMarkedAfterAnUpgradeFromVersion2() throws Exception {
        int recId = (int) (System.nanoTime() % 100000);
        LogRoutes.promote(recId, 300 + recId, "com.promoted.game" + recId, "Promoted");
        resetSdk(); // a new process finds the version 2 database; its start fetches the promotions
        // Clearing the singleton makes the next getInstance open the file written below instead of
        // reusing a cached database.
        setStatic(LogDatabase.class, "instance", null);
        File path = RuntimeEnvironment.getApplication().getDatabasePath("tt_light_game_log.db");
        path.getParentFile().mkdirs();
        // Builds the version 2 table with no rows, so the launch must open and upgrade this file
        // before it can mark a download.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE cross_promotion (rec_id INTEGER PRIMARY KEY , app_id VARCHAR, download_url VARCHAR,"
                + " video_url VARCHAR, pkg_name VARCHAR, title VARCHAR, start_download INTEGER, video_download INTEGER,"
                + " game_id INTEGER, video_local_path VARCHAR, show_count INTEGER, game_name VARCHAR)");
        old.setVersion(2);
        old.close();
        launch();
        await(() -> LogDatabase.getInstance(context).countVideoDownloads(recId) == 1);
    }

    @Test
    public void aCrossPromotionVideoThatIsNotFoundIsNotMarked() throws Exception {
        int missing = (int) (System.nanoTime() % 100000);
        int found = missing + 1;
        JSONObject gone = LogRoutes.promote(missing, 300 + missing, "com.promoted.game" + missing, "Gone");
        // Renaming the video url makes the server answer not found for the first promotion only.
        gone.put("video_url", gone.getString("video_url").replace(".mp4", "-gone.mp4"));
        LogRoutes.promote(found, 300 + found, "com.promoted.game" + found, "Promoted");
        resetSdk(); // the SDK's start fetches the promotions; their videos download in list order
        launch();
        // Videos download in list order, so by the time the second one is marked the missing one
        // has already been tried, and a count of 0 shows it was never marked.
        await(() -> LogDatabase.getInstance(context).countVideoDownloads(found) == 1);
        assertEquals(0, LogDatabase.getInstance(context).countVideoDownloads(missing));
    }

    @Test
    public void anAppDownloadReachesItsFileAndIsReported() throws Exception {
        launchWithLogReady();
        String packageName = "com.other.game" + System.nanoTime();
        String url = LogRoutes.serveApp(packageName);
        // Masking off the sign bit keeps the id non-negative; for example, a hashCode of -5
        // becomes 2147483643.
        long id = url.hashCode() & 0x7fffffff;
        // A one-element array lets the anonymous listener hand back the finished DownloadInfo.
        final DownloadInfo[] finished = new DownloadInfo[1];
        FenviFenDownloader downloader = FenviFenDownloader.getInstance();
        downloader.bind(context, id, url, packageName + ".apk", packageName, "Other", new DownloadStatusListener() {
            public void onIdle() {
            }

            public void onDownloadActive(DownloadInfo info, int percent) {
            }

            public void onDownloadPaused(DownloadInfo info, int percent) {
            }

            public void onDownloadFailed(DownloadInfo info) {
            }

            public void onDownloadFinished(DownloadInfo info) {
                finished[0] = info;
            }

            public void onInstalled(DownloadInfo info) {
            }

            public void onDownloadStart(DownloadTask task, DownloadController controller) {
            }
        });
        // The assertions below show that 42, 7 and 9 reappear in click_item as value, rec_id and
        // notice_id.
        downloader.handleClick(id, 42L, 7L, 9L, "update_window", packageName);
        await(() -> finished[0] != null);
        assertArrayEquals(LogRoutes.content("/game_sdk/apps/" + packageName + ".apk", 50000),
                Files.readAllBytes(new File(finished[0].savePath).toPath()));
        // Other tests may upload download_finish events too, so the wait also matches this test's
        // package name.
        await(() -> uploaded("download_finish") != null
                && packageName.equals(uploaded("download_finish").optString("rec_package_name")));
        JSONObject click = uploaded("click_item");
        assertEquals(42, click.getLong("value"));
        assertEquals(7, click.getLong("rec_id"));
        assertEquals(9, click.getLong("notice_id"));
    }

    @Test
    public void cookiesOutliveTheStoreAndARemovedOneIsGone() {
        Context app = RuntimeEnvironment.getApplication();
        URI uri = URI.create("http://game.example/game_sdk/log/");
        HttpCookie session = new HttpCookie("sessionid", "s-1");
        HttpCookie lang = new HttpCookie("lang", "zh");
        for (HttpCookie cookie : new HttpCookie[]{session, lang}) {
            cookie.setDomain("game.example");
            cookie.setPath("/");
            // Each cookie is added through a fresh store, so the second instance has to find the
            // first cookie in storage.
            new PersistentCookieStore(app).add(uri, cookie);
        }
        PersistentCookieStore restarted = new PersistentCookieStore(app);
        List<HttpCookie> cookies = restarted.get(uri);
        assertEquals(2, cookies.size());
        assertTrue(cookies.contains(session));
        // indexOf relies on HttpCookie's equality, which ignores the value, so the value is
        // checked separately.
        assertEquals("s-1", cookies.get(cookies.indexOf(session)).getValue());

        assertTrue(restarted.remove(uri, session));
        // A new instance sees the removal, so remove also changes what is stored.
        assertEquals(1, new PersistentCookieStore(app).get(uri).size());
        assertEquals("zh", new PersistentCookieStore(app).get(uri).get(0).getValue());
    }

    @Test
    public void eachDomainGetsOnlyItsOwnCookies() {
        Context app = RuntimeEnvironment.getApplication();
        PersistentCookieStore store = new PersistentCookieStore(app);
        for (String domain : new String[]{"game.example", "auth.example", "other.example"}) {
            HttpCookie session = new HttpCookie("sessionid", "s-" + domain);
            session.setDomain(domain);
            // other.example ends a session that it never started here
            session.setMaxAge(domain.startsWith("other") ? 0 : -1);
            store.add(URI.create("http://" + domain + "/"), session);
        }
        PersistentCookieStore restarted = new PersistentCookieStore(app);
        for (String host : new String[]{"game.example", "auth.example"}) {
            List<HttpCookie> cookies = restarted.get(URI.create("http://" + host + "/"));
            assertEquals(1, cookies.size());
            assertEquals("s-" + host, cookies.get(0).getValue());
        }
        // notgame.example ends in game.example but must still get nothing, so the lookup is not a
        // plain suffix match; the IP host gets nothing either.
        assertTrue(restarted.get(URI.create("http://notgame.example/")).isEmpty());
        assertTrue(restarted.get(URI.create("http://10.224.20.200/")).isEmpty());
    }
}

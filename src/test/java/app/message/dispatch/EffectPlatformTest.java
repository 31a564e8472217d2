/*
 * Builds the effect platform by hand against the local server and checks panels, batches and the
 * routing of results. Setup makes one AppContext on the server's host and wraps it in a
 * ContextHelper that a TagDispatcher and a ResponseDispatcher share. Both point at one TagList,
 * and the Heard recorder is registered under mv-panel and mv-batch. A result reaches a callback
 * only through its key. The helpers ask for a panel from the cache or from the server, count the
 * server's requests, and build task results for handlers. The tests cover unmatched keys, callback
 * order, a batch download followed by cache reuse, and a broken cached panel.
 */
package app.message.dispatch;

import android.content.Context;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ads.sdk.GameSdk;
import app.context.ContextHelper;
import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.AppContext;
import app.effect.sdk.media.core.base.task.BaseResult;
import app.effect.sdk.media.core.feature.request.result.GroupResult;
import app.effect.sdk.media.core.feature.request.result.ItemResult;
import app.effect.sdk.media.core.feature.request.result.PresetResult;
import app.effect.sdk.media.core.feature.request.result.TagsResult;
import app.listener.EffectEventCallback;
import app.listener.ListCallback;
import app.listener.ResponseCallback;
import app.listener.TaskCallback;
import app.model.Effect;
import app.model.LayoutModel;
import app.model.ParsedResponse;
import app.model.TitleSource;
import app.unity.GameActivity;
import effect.platform.file.PathUtils;
import network.host.HostInfo;
import stub.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.TestSdk.await;

/**
 * The effect platform as a caller joins it: one AppContext, the dispatchers answering through a
 * TagList to the callbacks registered by key, the server stand-in serving panels and effect zips.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectPlatformTest {
    private GameServer server;
    private AppContext platform;
    private ContextHelper client;
    private TagDispatcher tags;
    private ResponseDispatcher responses;
    /**
     * A single recorder per test, acting as event, list and response callback for both registered
     * keys.
     */
    private final Heard heard = new Heard();

    /** What the callbacks heard. */
    static class Heard implements EffectEventCallback, ListCallback, ResponseCallback {
        /**
         * Effect events are kept in order of arrival; the other fields hold only the latest call.
         */
        final List<String> events = new ArrayList<>();
        List<Effect> effects;
        ParsedResponse response;
        ErrorInfo error;

        public void onEffect(Effect effect) {
            events.add("done " + effect.getId());
        }

        public void onEffectRemoved(Effect effect) {
            events.add("canceled " + effect.getId());
        }

        public void onEffectError(Effect effect, ErrorInfo info) {
            events.add("failed " + effect.getId());
        }

        public void onEffectProgress(Effect effect, int current, long total) {
            events.add("progress " + effect.getId() + " " + current);
        }

        public void onEffects(List<Effect> effects) {
            this.effects = effects;
        }

        public void onResponse(ParsedResponse response) {
            this.response = response;
        }

        public void onError(ErrorInfo info) {
            this.error = info;
        }
    }

    @Before
    public void start() throws Exception {
        server = GameServer.start();
        // the SDK's start gives the HTTP client; its first start replaces the effect folder with
        // its own pack before it fetches the music pack: let that end first
        boolean started = sdkStarted();
        Robolectric.buildActivity(GameActivity.class).setup();
        if (!started) {
            await(() -> server.requests.contains("GET /game_sdk/packs/bgm.zip"));
        }
        // Setup's own requests are dropped, so the counts the tests take cover only their calls.
        server.requests.clear();
        Context context = RuntimeEnvironment.getApplication();

        // The only host is the server's base URL, so platform requests go to the local server.
        platform = new AppContext(context, Collections.singletonList(new HostInfo(server.baseUrl())));
        client = new ContextHelper(platform);
        TagList list = new TagList(platform);
        tags = new TagDispatcher(client);
        // The TagList is both the tag dispatcher's callback and the response dispatcher's
        // listener, so both answer through it to the callbacks by key.
        tags.setCallback(list);
        responses = new ResponseDispatcher(client);
        responses.setListener(list);
        platform.getCallbacks().put("mv-panel", heard);
        platform.getCallbacks().put("mv-batch", heard);
    }

    private static boolean sdkStarted() {
        try {
            // getInstance throws IllegalArgumentException when there is no SDK yet, and that is
            // read here as not started.
            return GameSdk.getInstance() != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Asks for a panel as a caller does: from the cache when it holds the panel, else the server. */
    private void requestPanel() throws Exception {
        heard.response = null;
        heard.error = null;
        // The cache flag comes from whether the mv file exists: it is false on the first call, so
        // the server is asked, and true once the panel has been saved.
        boolean cached = new File(PathUtils.buildPath(platform.getCacheDir(), "mv")).exists();
        responses.postAction("mv", "mv-panel", cached);
        // Both fields were reset above, so the wait ends on this call's answer and not on an
        // earlier one.
        await(() -> heard.response != null || heard.error != null);
    }

    private int requests(String request) {
        // The requests are copied first, so the count does not walk the live list while the server
        // may append to it.
        return Collections.frequency(new ArrayList<>(server.requests), request);
    }

    private static List<String> ids(List<Effect> effects) {
        List<String> ids = new ArrayList<>();
        for (Effect effect : effects) {
            ids.add(effect.getId());
        }
        return ids;
    }

    /** A task's result as its handler hands it on. */
    private static Message result(int what, BaseResult result, String key) {
        // The key decides which registered callback, if any, receives the result.
        result.setKey(key);
        // The message has no target; it is only passed straight to a handleMessage call.
        return Message.obtain(null, what, result);
    }

    @Test
    public void aResultWhoseKeyHasNoCallbackIsDropped() {
        ErrorInfo failed = new ErrorInfo(10002, "failed");
        // No callback is registered under removed, so each call must return without throwing, and
        // the test passes if none throws. The what values pair with the result types: 22 with
        // ItemResult, 24 with GroupResult and 60 with PresetResult.
        responses.handleMessage(result(22, new ItemResult(new LayoutModel(), null), "removed"));
        tags.handleMessage(result(24, new GroupResult(null, failed), "removed"));
        tags.handleMessage(result(60, new PresetResult(null, failed), "removed"));
    }

    @Test
    public void aTagsCallbackHearsTheStartBeforeTheResult() {
        List<String> calls = new ArrayList<>();
        platform.getCallbacks().put("tags", new TaskCallback() {
            public void onSuccess() {
                calls.add("success");
            }

            public void onError(ErrorInfo info) {
                calls.add("error");
            }

            public void onStart() {
                calls.add("start");
            }
        });
        // What value 52 with a TagsResult holding glow; the callback must hear start and then
        // success, in that order.
        new TagRepository(client).handleMessage(result(52, new TagsResult(Collections.singletonMap("glow", "1"), null), "tags"));
        assertEquals(Arrays.asList("start", "success"), calls);
    }

    @Test
    public void aBatchDownloadsAndUnzipsThenComesFromTheCache() throws Exception {
        requestPanel();
        assertNull(String.valueOf(heard.error), heard.error);
        List<Effect> effects = heard.response.getEffects();
        // A one-element array so the anonymous monitor can increment it; it must reach 2, one for
        // each finished effect.
        final int[] finished = {0};
        TitleSource monitor = new TitleSource("mv") {
            @Override
            public void notifyChanged() {
                finished[0]++;
            }
        };

        // The batch answers under mv-batch, the second key registered in setup.
        tags.loadTags(effects, "mv-batch", monitor);
        await(() -> heard.effects != null);
        assertEquals(Arrays.asList("glow", "snow"), ids(heard.effects));
        assertTrue(heard.events.toString(), heard.events.containsAll(Arrays.asList(
                "progress glow 100", "done glow", "progress snow 100", "done snow")));
        assertEquals(2, finished[0]);
        // Each of the two effects is fetched once, which makes two file requests.
        assertEquals(2, requests("GET /effect/file"));
        // Unzipping leaves snow/effect.json under the effect dir.
        assertTrue(new File(platform.getEffectDir(), "snow/effect.json").isFile());

        // the second run takes both from the file cache
        heard.effects = null;
        heard.events.clear();
        tags.loadTags(effects, "mv-batch", monitor);
        await(() -> heard.effects != null);
        assertEquals(Arrays.asList("glow", "snow"), ids(heard.effects));
        // On the second run there are only done events and no progress events, and the file
        // request count stays at 2.
        assertEquals(Arrays.asList("done glow", "done snow"), heard.events);
        assertEquals(2, requests("GET /effect/file"));
    }

    @Test
    public void aPanelIsFetchedThenReadFromTheCacheAndABrokenOneFails() throws Exception {
        requestPanel();
        assertEquals(Arrays.asList("glow", "snow"), ids(heard.response.getEffects()));
        assertEquals(Arrays.asList("glow", "snow"), ids(heard.response.getCategories().get(0).getEffects()));
        assertEquals(1, requests("GET /effect/panel"));

        requestPanel();
        assertEquals(Arrays.asList("glow", "snow"), ids(heard.response.getEffects()));
        // The count stays at 1 because the second call reads the cache.
        assertEquals(1, requests("GET /effect/panel"));

        // The cached panel is replaced by JSON that is cut off after the opening of effects, so
        // the cache read fails: there is no response and the error code is 10004.
        platform.getFileCache().save(PathUtils.buildPath(platform.getCacheDir(), "mv"), "{\"effects\":[".getBytes());
        requestPanel();
        assertNull(heard.response);
        assertEquals(10004, heard.error.getCode());
    }
}

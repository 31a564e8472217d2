/*
 * Builds the panel URL from the first host, reads the whole answer into memory and parses it into
 * a CategoryResponse. Only after parsing succeeds does it write the raw bytes to a cache path
 * named after the panel. It then turns the categories into a ParsedResponse resolved against the
 * effect folder. Every path through execute sends exactly one message 14 through the looper task.
 */
package app.effect.sdk.media.core.feature.request.task;

import android.net.Uri;
import android.os.Handler;

import org.json.JSONException;

import java.io.ByteArrayInputStream;

import app.context.ContextHelper;
import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.AppContext;
import app.model.CategoryParser;
import app.model.CategoryResponse;
import app.model.ParsedResponse;
import effect.platform.file.PathUtils;
import effect.platform.file.StreamUtils;
import lib.suite.base.framework.common.net.Request;
import lib.suite.base.framework.common.net.http.Fetcher;
import media.effects.sdk.platform.core.base.task.LooperTask;
import media.effects.sdk.platform.core.effect.download.result.TaskResult;
import network.loader.StreamLoader;

/**
 * Fetches a panel's category list from the effect server (the first host, path /effect/panel),
 * keeps it in the file cache where FetchEffectCacheTask reads it, and sends one message 14 with the
 * parsed list, or with error 10002 (no answer) or 10004 (not a readable list).
 */
public class DownloadEffectTask extends LooperTask {
    private final ContextHelper client;
    private final String panel;

    public DownloadEffectTask(ContextHelper client, String panel, String uid, Handler handler) {
        super(handler, uid, "NETWORK");
        this.client = client;
        this.panel = panel;
    }

    @Override
    public void execute() {
        AppContext host = client.getHost();
        // The panel name is percent-encoded, so a name such as "a b" goes out as "a%20b" and an
        // ampersand cannot split the query.
        String url = client.getFirstHostUrl() + "/effect/panel?panel=" + Uri.encode(panel);
        ErrorInfo error;
        try {
            byte[] data = StreamUtils.readAll(
                    new StreamLoader(new Fetcher(), client.getContext()).openStream(new Request(url)));
            CategoryResponse response = host.getSerializer()
                    .deserialize(new ByteArrayInputStream(data), CategoryResponse.class);
            response.ensureInitialized();
            // Saving comes after deserialize and ensureInitialized, so an answer that cannot be
            // parsed never overwrites the cached copy of this panel.
            host.getFileCache().save(PathUtils.buildPath(host.getCacheDir(), panel), data);
            ParsedResponse parsed = new CategoryParser(panel,
                    host.getEffectDir().getAbsolutePath(), false).parse(response);
            sendMessage(14, new TaskResult(parsed, null));
            // Returning here keeps the failure message below from also being sent after a success.
            return;
        } catch (JSONException e) {
            // A JSONException from any step in the try block maps to 10004.
            error = new ErrorInfo(10004, e.getMessage());
        } catch (Exception e) {
            // Any other failure, whether the fetch, the cache write or the category parsing, maps
            // to 10002.
            error = new ErrorInfo(10002, e.getMessage());
        }
        // On failure the caller still gets a ParsedResponse naming the panel, so the result is
        // never null.
        sendMessage(14, new TaskResult(new ParsedResponse(panel), error));
    }
}

/*
 * Reads a group's cached category data from a file whose path joins the host cache directory with
 * groupId, deserializes it and, when it is initialized, parses it into a ParsedResponse. Three
 * cases fall back to the error result: no stream, deserialization that throws or returns null, and
 * data whose ensureInitialized check fails. Each case sends its message and stops there.
 */
package app.effect.download.task;

import android.os.Handler;
import android.util.Log;

import media.effects.sdk.platform.core.base.cache.FileCache;
import media.effects.sdk.platform.core.base.cache.Serializer;
import app.data.error.ErrorInfo;
import media.effects.sdk.platform.core.base.task.LooperTask;
import effect.platform.file.DebugLog;
import effect.platform.file.PathUtils;
import effect.platform.file.StreamUtils;
import app.context.ContextHelper;
import media.effects.sdk.platform.core.effect.download.result.TaskResult;
import app.model.CategoryParser;
import app.model.CategoryResponse;
import app.model.ParsedResponse;

import java.io.InputStream;

/**
 * Loads a group's category list from the file cache and sends exactly one message 14. On success
 * it carries the parsed response; otherwise it carries an empty ParsedResponse for groupId with
 * ErrorInfo 10004.
 */
public class FetchEffectCacheTask extends LooperTask {
    private FileCache fileCache;
    private String groupId;
    private ContextHelper appComponent;
    private Serializer serializer;

    public FetchEffectCacheTask(ContextHelper context,
                                String groupId, String name, Handler taskHandler, boolean cacheOnly) {
        super(taskHandler, name, "NETWORK");
        this.groupId = groupId;
        this.appComponent = context;
        this.fileCache = context.getHost().getFileCache();
        serializer = appComponent.getHost().getSerializer();
    }

    @Override
    public void execute() {
        //Read from file
        final String cachePath = PathUtils.buildPath(appComponent.getHost().getCacheDir(), groupId);
        // A null stream means nothing is cached for the group; the task returns right away, with
        // no stream to close.
        InputStream fromCache =  fileCache.openStream(cachePath);
        if (fromCache == null) {
            TaskResult taskResult = new TaskResult(new ParsedResponse(groupId),
                    new ErrorInfo(10004));
            sendMessage(14, taskResult);
            return;
        } else {
            CategoryResponse response;
            try {
                response = serializer.deserialize(fromCache, CategoryResponse.class);
            } catch (Exception e) {
                DebugLog.logError("FetchEffectChannelCacheTask",
                        Log.getStackTraceString(e));
                response = null;
            }
            if (response == null) {
                TaskResult taskResult = new TaskResult(new ParsedResponse(groupId),
                        new ErrorInfo(10004));
                sendMessage(14, taskResult);
            } else {
                // A response that fails this check is treated like a missing cache and gets the
                // same error.
                if (response.ensureInitialized()) {
                    // The parser receives groupId, the host's effect directory as an absolute
                    // path, and the flag true.
                    CategoryParser parser = new CategoryParser(groupId,
                            appComponent.getHost().getEffectDir().getAbsolutePath(), true);
                    ParsedResponse parsed = parser.parse(response);
                    TaskResult taskResult = new TaskResult(parsed, null);
                    sendMessage(14, taskResult);
                } else {
                    TaskResult taskResult = new TaskResult(new ParsedResponse(groupId),
                            new ErrorInfo(10004));
                    sendMessage(14, taskResult);
                }
            }
            // Closed only after the reply is sent, on every branch that opened a stream.
            StreamUtils.closeQuietly(fromCache);
        }
    }
}

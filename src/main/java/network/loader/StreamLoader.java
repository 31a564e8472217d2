/*
 * Opens network streams through a Fetcher and turns JSON responses into BaseRecord subclasses,
 * mapping each failure to an exception. A null stream from the fetcher is explained by checking
 * connectivity first, then the request's own message. Records with a non-zero code are rejected,
 * so callers receive only records whose code is 0.
 */
package network.loader;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;

import lib.suite.base.framework.common.net.Request;
import lib.suite.base.framework.common.net.exception.ServerException;
import lib.suite.base.framework.common.net.http.Fetcher;
import media.effects.sdk.platform.core.base.cache.Serializer;
import app.effect.sdk.media.core.base.record.BaseRecord;
import com.ss.union.sdk.video.NetworkUtils;
import effect.platform.file.StreamUtils;

import java.io.InputStream;

import org.json.JSONException;

public class StreamLoader {
    private Fetcher fetcher;
    private Context context;
    public StreamLoader(Fetcher fetcher, Context context){
        this.fetcher = fetcher;
        this.context = context;
    }

    public InputStream openStream(Request request) throws Exception {
        InputStream stream = fetcher.open(request);
        // A null stream means the fetch failed. Connectivity is checked first, so an offline
        // device gets a plain Exception rather than NetworkErrorException.
        if (stream == null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                throw new Exception("network unavailable");
            }

            // The request carries its own failure text, and an empty one falls back to a fixed
            // message.
            if (TextUtils.isEmpty(request.getMessage())) {
                throw new NetworkErrorException("Download error");
            } else {
                throw new NetworkErrorException(request.getMessage());
            }
        }

        return stream;
    }

    public <T extends BaseRecord> T fetch(Request request, Serializer serializer, Class<T> clz) throws Exception {
        InputStream stream = fetcher.open(request);
        if (stream == null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                throw new Exception("network unavailable");
            }

            if (TextUtils.isEmpty(request.getMessage())) {
                throw new NetworkErrorException("Download error");
            } else {
                throw new NetworkErrorException(request.getMessage());
            }
        }
        // The stream is closed right after deserializing and before the result is checked, so the
        // caller never has to close it.
        BaseRecord result = serializer.deserialize(stream, clz);
        StreamUtils.close(stream);
        if (result == null) {
            throw new JSONException("Json convert fail");
        }
        final int code = result.getCode();
        // Code 0 means success, and any other value becomes a ServerException carrying the
        // record's code and message.
        if (code != 0) {
            throw new ServerException(code, result.getMessage());
        }
        return (T) result;
    }


    /**
     * Unlike fetch, this takes a stream the caller already opened and leaves closing it to the
     * caller.
     */
    public <T extends BaseRecord> T parse(Request request, InputStream stream, Serializer serializer, Class<T> clz) throws ServerException, JSONException {
        BaseRecord result = serializer.deserialize(stream, clz);
        if (result == null) {
            throw new JSONException("Json convert fail");
        }
        final int code = result.getCode();
        if (code != 0) {
            throw new ServerException(code, result.getMessage());
        }
        return (T) result;
    }
}

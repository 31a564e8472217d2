/*
 * Sends a form post whose first field is the key, followed by the extra fields, and reads the
 * reply as JSON. Only a reply whose message is exactly "success" counts; its data object is kept.
 * Any other reply or exception becomes error 10002. The message code then decides which result
 * type is built. Each run sends exactly one message, error or not.
 */
package app.effect.sdk.media.core.feature.request.task;

import android.os.Handler;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.context.ContextHelper;
import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.feature.request.result.BoolResult;
import app.effect.sdk.media.core.feature.request.result.EffectResult;
import app.effect.sdk.media.core.feature.request.result.EmptyResult;
import app.effect.sdk.media.core.feature.request.result.ItemResult;
import app.effect.sdk.media.core.feature.request.result.LabelResult;
import app.model.Effect;
import app.model.EmptyModel;
import app.model.LabelModel;
import app.model.LayoutModel;
import applog.net.HeaderPair;
import applog.net.RequestManager;
import media.effects.sdk.platform.core.base.task.LooperTask;

/**
 * Posts an event (key and the extra fields) to url and answers with message what, carrying the
 * result of the kind ResponseDispatcher expects for it: 13 yes/no, 18 label, 21 empty, 22 layout,
 * 25 the effect in the answer's data. A failed post carries error 10002.
 */
public class EventTask extends LooperTask {
    private final ContextHelper client;
    private final String url;
    private final String key;
    private final int what;
    private final Map<String, String> extra;

    public EventTask(ContextHelper client, String url, Handler handler, String uid, String key,
                     int what, Map<String, String> extra) {
        super(handler, uid, "NETWORK");
        this.client = client;
        this.url = url;
        this.key = key;
        this.what = what;
        this.extra = extra;
    }

    @Override
    public void execute() {
        List<HeaderPair> params = new ArrayList<>();
        // The key always goes first; the extra fields follow in the map's iteration order, and a
        // null map sends the key alone.
        params.add(new HeaderPair("key", key));
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                params.add(new HeaderPair(entry.getKey(), entry.getValue()));
            }
        }
        JSONObject data = null;
        ErrorInfo error = null;
        try {
            JSONObject answer = new JSONObject(RequestManager.getInstance().post(url, params));
            // The comparison is exact and case-sensitive. On any other value the error carries the
            // server's message text, an empty string when the field is missing.
            if ("success".equals(answer.optString("message"))) {
                // optJSONObject gives null when the answer has no data object, so data can be null
                // even on success.
                data = answer.optJSONObject("data");
            } else {
                error = new ErrorInfo(10002, answer.optString("message"));
            }
        } catch (Exception e) {
            // This also catches a reply body that is not valid JSON, and that too becomes error
            // 10002.
            error = new ErrorInfo(10002, e.getMessage());
        }
        // A result is built even when error is set; the 18, 21 and 22 models are always new and
        // empty, and receivers decide by the error.
        switch (what) {
            case 18:
                sendMessage(what, new LabelResult(new LabelModel(), error));
                break;
            case 21:
                sendMessage(what, new EmptyResult(new EmptyModel(), error));
                break;
            case 22:
                sendMessage(what, new ItemResult(new LayoutModel(), error));
                break;
            case 25:
                // When data is null the conversion throws inside readEffect, which returns null,
                // so a failed post still sends a result carrying a null effect.
                sendMessage(what, new EffectResult(readEffect(data), error));
                break;
            default:
                // Covers message 13 and any other code, with value true exactly when no error was
                // recorded.
                sendMessage(what, new BoolResult(error == null, error));
                break;
        }
    }

    private Effect readEffect(JSONObject data) {
        try {
            return client.getHost().getSerializer().deserialize(new ByteArrayInputStream(
                    data.toString().getBytes(StandardCharsets.UTF_8)), Effect.class);
        } catch (Exception e) {
            return null;
        }
    }
}

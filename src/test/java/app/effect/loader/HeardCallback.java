package app.effect.loader;

import java.util.ArrayList;
import java.util.List;

import f.g.b.f.e.listener.PublishCallback;
import f.g.b.f.e.messages.PublishErrorMessages;

/** A PublishCallback that notes what it hears, as "published CODE" or "failed CODE". */
public class HeardCallback implements PublishCallback {
    public final List<String> heard = new ArrayList<>();

    public void onMediaSelected(ArrayList path) {
    }

    public void onPublishFailed(PublishErrorMessages message) {
        heard.add("failed " + message.getCode());
    }

    public void onPublishError(PublishErrorMessages message) {
        heard.add("published " + message.getCode());
    }
}

/*
 * Callback for a publish flow: it receives the selected media paths, or a PublishErrorMessages on
 * failure or error.
 */
package f.g.b.f.e.listener;

import f.g.b.f.e.messages.PublishErrorMessages;

import java.util.ArrayList;

public interface PublishCallback {
    void onMediaSelected(ArrayList path);
    void onPublishFailed(PublishErrorMessages errorMessages);
    void onPublishError(PublishErrorMessages errorMessages);
}

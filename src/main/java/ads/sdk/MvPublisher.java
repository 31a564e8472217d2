package ads.sdk;

import app.effect.loader.MvEditor;
import f.g.b.f.e.listener.PublishCallback;
import f.g.b.f.e.share.ShareRequest;
import fenvifen.union.sdk.feature.mv.task.MvTask;

import java.util.ArrayList;

/**
 * Publishes an exported MV that is too long or too large for the upload straight to Douyin,
 * through MvEditor's Douyin share; Douyin's answer goes to the callback, and the game's activity
 * comes back afterwards.
 */
public class MvPublisher {

    public static void publish(PublishCallback callback, MvTask task) {
        ShareRequest request = new ShareRequest();
        request.activity = task.activity;
        request.mediaType = ShareRequest.MediaType.VIDEO;
        request.mediaPaths = new ArrayList<>(task.mediaPaths);
        request.content = task.activity.getClass().getName();
        MvEditor.getInstance().initShare(callback, request);
    }
}

package media.effects.sdk.platform.core.effect.request;

import app.model.Effect;

import java.util.List;

/**
 * An effect to download and the URLs its zip is served at (tried in order). The effect's zip and
 * unzip paths already lie in the effect folder (targetDir).
 */
public class DownloadRequest {
    private final Effect effect;
    private final List<String> urls;

    public DownloadRequest(Effect effect, List<String> urls, String targetDir) {
        this.effect = effect;
        this.urls = urls;
    }

    public Effect getEffect() {
        return effect;
    }

    public List<String> getUrls() {
        return urls;
    }
}

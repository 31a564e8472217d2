package downloader.api.model;

import org.json.JSONObject;

/** Stand-in for the ad SDK's download library: one event it reports to the host app. */
public class DownloadEventModel {
    private final long id;
    private final String tag;
    private final String label;
    private final JSONObject params;
    private final long extraValue;

    public DownloadEventModel(long id, String tag, String label, JSONObject params, long extraValue) {
        this.id = id;
        this.tag = tag;
        this.label = label;
        this.params = params;
        this.extraValue = extraValue;
    }

    /** The id of the model the event belongs to. */
    public long getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    public JSONObject getParams() {
        return params;
    }

    public long getExtraValue() {
        return extraValue;
    }

    @Override
    public String toString() {
        return "DownloadEventModel{id=" + id + ", tag=" + tag + ", label=" + label + ", params=" + params + "}";
    }
}

package downloader.api.model;

/** Stand-in for the ad SDK's download library: the app to download, as the host app binds it. */
public class DownloadModel {
    private long id;
    private String downloadUrl;
    private long extraValue;

    public long getId() {
        return id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /** Comes back with each event of this model. */
    public long getExtraValue() {
        return extraValue;
    }

    public static class Builder {
        private final DownloadModel model = new DownloadModel();

        public Builder setId(long id) {
            model.id = id;
            return this;
        }

        public Builder setExtra(String extra) {
            return this;
        }

        public Builder setDownloadUrl(String url) {
            model.downloadUrl = url;
            return this;
        }

        public Builder setPackageName(String packageName) {
            return this;
        }

        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setExtraValue(long extraValue) {
            model.extraValue = extraValue;
            return this;
        }

        public DownloadModel build() {
            return model;
        }
    }
}

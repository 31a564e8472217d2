package downloader.api.model;

/** Stand-in for the ad SDK's download library: the app to download, as the host app binds it. */
public class DownloadModel {
    private long id;
    private String extra;
    private String downloadUrl;
    private String packageName;
    private String appName;
    private long extraValue;

    public long getId() {
        return id;
    }

    public String getExtra() {
        return extra;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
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
            model.extra = extra;
            return this;
        }

        public Builder setDownloadUrl(String url) {
            model.downloadUrl = url;
            return this;
        }

        public Builder setPackageName(String packageName) {
            model.packageName = packageName;
            return this;
        }

        public Builder setAppName(String appName) {
            model.appName = appName;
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

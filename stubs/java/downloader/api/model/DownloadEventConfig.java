package downloader.api.model;

/** Stand-in for the ad SDK's download library: the tag and labels its events carry for one download. */
public class DownloadEventConfig {
    String clickButtonTag;
    String clickStartLabel;
    String clickPauseLabel;
    String clickContinueLabel;
    String downloadFailedLabel;
    boolean clickEvent;
    boolean v3Event;
    boolean completedEvent;

    public String getClickButtonTag() {
        return clickButtonTag;
    }

    public String getClickStartLabel() {
        return clickStartLabel;
    }

    public String getClickPauseLabel() {
        return clickPauseLabel;
    }

    public String getClickContinueLabel() {
        return clickContinueLabel;
    }

    public String getDownloadFailedLabel() {
        return downloadFailedLabel;
    }

    public boolean isEnableClickEvent() {
        return clickEvent;
    }

    public boolean isEnableV3Event() {
        return v3Event;
    }

    public boolean isEnableCompletedEvent() {
        return completedEvent;
    }

    public static class Builder {
        private final DownloadEventConfig config = new DownloadEventConfig();

        public Builder setClickButtonTag(String tag) {
            config.clickButtonTag = tag;
            return this;
        }

        public Builder setClickStartLabel(String label) {
            config.clickStartLabel = label;
            return this;
        }

        public Builder setClickPauseLabel(String label) {
            config.clickPauseLabel = label;
            return this;
        }

        public Builder setClickContinueLabel(String label) {
            config.clickContinueLabel = label;
            return this;
        }

        public Builder setClickInstallLabel(String label) {
            return this;
        }

        public Builder setClickOpenLabel(String label) {
            return this;
        }

        public Builder setDownloadFailedLabel(String label) {
            config.downloadFailedLabel = label;
            return this;
        }

        public Builder setIsEnableClickEvent(boolean enable) {
            config.clickEvent = enable;
            return this;
        }

        public Builder setIsEnableV3Event(boolean enable) {
            config.v3Event = enable;
            return this;
        }

        public Builder setIsEnableCompletedEvent(boolean enable) {
            config.completedEvent = enable;
            return this;
        }

        public DownloadEventConfig build() {
            return config;
        }
    }
}

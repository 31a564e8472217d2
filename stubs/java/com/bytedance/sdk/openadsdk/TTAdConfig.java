package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's settings given to TTAdSdk.init: the ad app id and name. */
public class TTAdConfig {
    String appId;
    String appName;

    /** The stand-in's ads download nothing, so there are no download events to tell. */
    public void setTTDownloadEventLogger(TTDownloadEventLogger logger) {
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        /**
         * Every option from here down to directDownloadNetworkType is dropped by this stub, while
         * the SDK's builder keeps each one on the config it builds.
         */
        public Builder paid(boolean paid) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder asyncInit(boolean async) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder data(String data) {
            return this;
        }

        public Builder keywords(String keywords) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}

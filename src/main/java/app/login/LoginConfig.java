/*
 * Login options fixed at construction and created only through Builder. The setters for app id,
 * app name and channel reject empty values at once. build() checks those three again, plus the
 * login mode, before copying every builder field into a new instance. setLoginParams builds the
 * e_2 client from a LoginParams and registers a callback that passes each reported result to
 * AppConfig.handleResult.
 */
package app.login;

import common.config.AppConfig;
import com.bytedance.sdk.account.platform.onekey.c_2;
import com.bytedance.sdk.account.platform.onekey.e_2;
import org.json.JSONObject;
import sdk.util.StringUtils;

public final class LoginConfig {

    /**
     * Final and checked non-empty by build(), so every built config has a channel, app name and
     * app id.
     */
    private final String channel;
    private final String appName;
    private final String appId;
    private int loginMode;
    private boolean needDialog;
    /**
     * Client made in Builder.setLoginParams; stays null when that setter was never called.
     */
    private e_2 client;

    public e_2 getClient() {
        return this.client;
    }

    public String getAppName() {
        return this.appName;
    }

    private boolean autoLogin;
    private boolean skipPreview;

    public String getExtraInfo() {
        return this.extraInfo;
    }

    private String scope;
    private String extraInfo;
    private boolean debug;
    private int retryCount;
    private String subtitle;

    /**
     * Returns the builder's own array, not a copy, so changes made through it show wherever the
     * array is held.
     */
    public int[] getStyleIds() {
        return this.styleIds;
    }

    private boolean fullScreen = false;

    public String getScope() {
        return this.scope;
    }

    public int getTimeout() {
        return this.timeout;
    }

    private int timeout;

    public String getChannel() {
        return this.channel;
    }

    public String getAppId() {
        return this.appId;
    }

    public int getLoginMode() {
        return this.loginMode;
    }


    private boolean dialogEnabled;
    private boolean cacheEnabled;
    private boolean showLogo;
    private boolean readAgreement;
    private int[] styleIds;

    public boolean isDialogEnabled() {
        return this.dialogEnabled;
    }

    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    public boolean isSkipPreview() {
        return this.skipPreview;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public boolean isShowLogo() {
        return this.showLogo;
    }

    public boolean isAutoLogin() {
        return this.autoLogin;
    }


    public boolean isReadAgreement() {
        return this.readAgreement;
    }


    public boolean isFullScreen() {
        return this.fullScreen;
    }
    public boolean isNeedDialog() {
        return this.needDialog;
    }

    /**
     * Private, so instances come only from Builder.build() after its checks pass; styleIds is
     * taken by reference.
     */
    private LoginConfig(Builder builder) {
        this.channel = builder.channel;
        this.appName = builder.appName;
        this.autoLogin = builder.autoLogin;
        this.retryCount = builder.retryCount;
        this.scope = builder.scope;
        this.extraInfo = builder.extraInfo;
        this.timeout = builder.timeout;
        this.dialogEnabled = builder.dialogEnabled;
        this.cacheEnabled = builder.cacheEnabled;
        this.skipPreview = builder.skipPreview;
        this.styleIds = builder.styleIds;
        this.showLogo = builder.showLogo;
        this.debug = builder.debug;
        this.subtitle = builder.subtitle;
        this.readAgreement = builder.readAgreement;
        this.appId = builder.appId;
        this.loginMode = builder.loginMode;
        this.needDialog = builder.needDialog;

        this.client = builder.client;
        this.fullScreen = builder.fullScreen;
    }

    public static final class Builder {

        private String channel, subtitle;
        private String appName;
        private String appId;
        /**
         * Defaults to 0, which build() rejects, so setLoginMode must be called with -1, 1 or 2
         * before build().
         */
        private int loginMode;
        private String scope;
        private String extraInfo;
        private boolean autoLogin = false;
        private boolean skipPreview = false;
        /**
         * dialogEnabled, readAgreement and needDialog start true; the other flags start false and
         * timeout starts at 0.
         */
        private boolean dialogEnabled = true;
        private boolean cacheEnabled = false;
        private boolean showLogo = false;
        private boolean debug = false;
        private int retryCount;
        private boolean readAgreement = true;
        private int timeout = 0;
        private int[] styleIds;
        private boolean needDialog = true;
        private boolean fullScreen = false;
        private e_2 client;

        public Builder() {
        }

        /**
         * 设置登录模式
         * @param loginMode -1, 1 or 2
         * @return Builder
         */
        public Builder setLoginMode(int loginMode) {
            // Not checked here; an out-of-range value only fails later in build().
            this.loginMode = loginMode;
            return this;
        }

        /**
         * 设置参数
         * @param params {@link LoginParams}
         * @return Builder
         */
        public Builder setLoginParams(LoginParams params) {
            // The anonymous c_2 forwards each method name and JSON payload it is given to
            // AppConfig.handleResult.
            e_2 client = new e_2(new c_2() {
                @Override
                public void a(final String methodName, final JSONObject data) {
                    AppConfig.handleResult(methodName, data);
                }
            });
            // Passes the three credential pairs in order; a null params throws
            // NullPointerException on the first field read.
            client.a(params.appId, params.appSecret);
            client.c(params.appName, params.appLabel);
            client.b(params.channelId, params.channelKey);
            // A second call replaces the client with a fresh one built from the new params.
            this.client = client;
            return this;
        }

        /**
         * 设置 AppId
         * @param appID String
         * @return Builder
         */
        public Builder setAppId(String appID) {
            // Fails fast with NullPointerException, so a bad id surfaces at the call site rather
            // than in build().
            if (StringUtils.isEmpty(appID)) {
                throw new NullPointerException("appID is null or is empty ");
            }
            this.appId = appID;
            return this;
        }

        /**
         * 设置是否需要对话框
         * @param needTipDialog boolean
         * @return Builder
         */
        public Builder setNeedDialog(boolean needTipDialog) {
            this.needDialog = needTipDialog;
            return this;
        }

        public LoginConfig build() {
            // Checks run in this order: app id, channel, app name, then mode. Example: a builder
            // given only setAppId("a") fails with "mChannel == null".
            if (StringUtils.isEmpty(appId)) {
                throw new IllegalStateException("appID == null");
            }
            if (StringUtils.isEmpty(channel)) {
                throw new IllegalStateException("mChannel == null");
            }
            if (StringUtils.isEmpty(appName)) {
                throw new IllegalStateException("mAppName == null");
            }
            // Example: mode 0, the default, matches none of -1, 1 or 2 and throws; mode 2 passes.
            if (loginMode != -1 && loginMode != 1 && loginMode != 2) {
                throw new IllegalStateException("login_mode must be set to LoginMode.LOGIN_NORMAL or LoginMode.NO_USE_LOGIN or LoginMode.LOGIN_NORMAL");
            }
            return new LoginConfig(this);
        }

        public Builder setAppName(String appName) {
            // Same empty check as build(), but thrown at set time.
            if (StringUtils.isEmpty(appName)) {
                throw new NullPointerException("appName is null or is empty ");
            }
            this.appName = appName;
            return this;
        }

        public Builder setChannel(String channel) {
            // Rejects an empty channel here too, so a failing value is reported where it is set.
            if (StringUtils.isEmpty(channel)) {
                throw new NullPointerException("channel is null or is empty ");
            }
            this.channel = channel;
            return this;
        }


    }

}

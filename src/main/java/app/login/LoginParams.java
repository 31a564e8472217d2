/*
 * Mutable holder for the three credential pairs that LoginConfig.Builder.setLoginParams feeds into
 * its client. Each setter fills one pair and returns this so calls chain.
 */
package app.login;

public class LoginParams {
    /**
     * 获取到的appId
     */
    public String appId;
    /**
     * 获取到的appSecret
     */
    public String appSecret;
    /**
     * 获取到的ChannelId
     */
    public String channelId;
    /**
     * 获取到的ChannelKey
     */
    public String channelKey;
    /**
     * 应用名称
     */
    public String appName;
    /**
     * 应用显示名称
     */
    public String appLabel;

    /**
     * 设置appId和appSecret
     */
    public LoginParams setAppCredentials(String appId, String appSecret) {
        // No validation: null or empty values are stored as given and passed on unchanged.
        this.appId = appId;
        this.appSecret = appSecret;
        return this;
    }

    /**
     * 设置渠道id和渠道key
     */
    public LoginParams setChannelCredentials(String channelId, String channelKey) {
        this.channelId = channelId;
        this.channelKey = channelKey;
        return this;
    }

    /**
     * 设置业务应用信息
     */
    public LoginParams setAppInfo(String appName, String appLabel) {
        this.appName = appName;
        this.appLabel = appLabel;
        return this;
    }
}

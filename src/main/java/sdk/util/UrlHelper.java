package sdk.util;

/**
 * The hosts come from the system properties game.host and auth.host, today's hosts being the
 * defaults.
 * Paths are appended verbatim, so each must begin with "/" or the host name and path run together.
 */
public class UrlHelper {

    /**
     * 拼接游戏服务域名下的接口地址
     *
     * @param path 接口路径
     */
    protected static String buildGameUrl(String path) {
        return System.getProperty("game.host", "https://game.example") + path;
    }

    /**
     * 拼接授权服务域名下的接口地址
     *
     * @param path 接口路径
     */
    protected static String buildAuthUrl(String path) {
        return System.getProperty("auth.host", "https://auth.example") + path;
    }

}

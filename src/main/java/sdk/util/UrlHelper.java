package sdk.util;

/**
 * Paths are appended verbatim, so each must begin with "/" or the host name and path run together.
 */
public class UrlHelper {

    /**
     * 拼接游戏服务域名下的接口地址
     *
     * @param path 接口路径
     */
    protected static String buildGameUrl(String path) {
        return "https://game.example" + path;
    }

    /**
     * 拼接授权服务域名下的接口地址
     *
     * @param path 接口路径
     */
    protected static String buildAuthUrl(String path) {
        return "https://auth.example" + path;
    }

}

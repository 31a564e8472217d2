/*
 * Holds an endpoint URL; toString returns it unchanged for building request strings.
 */
package fenvifen.union.sdk.common.util;

/**
 * 接口地址；请求时再追加各自的参数
 */
public class RequestUrl {
    private final String url;

    public RequestUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}

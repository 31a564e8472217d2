/*
 * Parses a URL once into scheme, host and port, and rebuilds a base URL from them without path,
 * query or fragment.
 */
package network.host;

import java.net.URI;

public class HostInfo {
    private String host;
    private String scheme;
    private long weightTime;
    private int port = -1;

    public HostInfo(String url) {
        URI uri = URI.create(url);
        host = uri.getHost();
        scheme = uri.getScheme();
        port = uri.getPort();
    }

    public String getHost() {
        return host;
    }

    public String getUrl() {
        String url = getScheme() + "://" + getHost();
        if (port != -1) {
            url += (":" + port);
        }
        return url;
    }

    public String getScheme() {
        return scheme;
    }

    @Override
    public String toString() {
        return "Host{" +
                "weightTime=" + weightTime +
                ", schema='" + scheme + '\'' +
                ", host='" + host + '\'' +
                '}';
    }
}

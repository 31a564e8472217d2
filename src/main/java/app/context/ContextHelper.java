/*
 * Thin wrapper around an AppContext that exposes its Android context and host list.
 * getFirstHostUrl yields the first host's URL, or an empty string when the host list is null or
 * empty.
 */
package app.context;

import android.content.Context;

import app.effect.sdk.media.core.AppContext;
import network.host.HostInfo;
import collection.ListUtils;

import java.util.List;

public class ContextHelper {
    private AppContext host;

    public ContextHelper(AppContext host) {
        this.host = host;
    }

    public String getFirstHostUrl() {
        List<HostInfo> hosts = host.getHosts();
        if (ListUtils.isNullOrEmpty(hosts)) {
            return "";
        }
        return hosts.get(0).getUrl();
    }

    public Context getContext() {
        return host.getContext();
    }

    public AppContext getHost() {
        return host;
    }
}

package netconfig;

import android.content.Context;

import account.platform.MonitorHandler;
import account.platform.NetworkClient;

/** Stand-in for the account SDK's network settings, which the app supplies: host, client, monitor. */
public interface NetworkConfig {
    Context getContext();

    String getHost();

    NetworkClient getNetworkClient();

    MonitorHandler getMonitor();

    boolean isDebug();

    boolean isEnabled();
}

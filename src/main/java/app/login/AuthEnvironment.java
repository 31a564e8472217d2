/*
 * Declares what login code needs from its host: context, version data, SDK name, open id, and a
 * way to add common request parameters.
 */
package app.login;

import android.content.Context;

import applog.net.HeaderPair;

import java.util.List;

public interface AuthEnvironment {
    String getOpenId();

    void addCommonParams(List<HeaderPair> params, boolean withIds);

    int getVersionCode();

    String getSdkName();

    Context getContext();

    String getVersionName();
}

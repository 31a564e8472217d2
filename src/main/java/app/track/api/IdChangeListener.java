package app.track.api;

import org.json.JSONObject;

/**
 * Told by AppConfig when the device and install ids are known (onIdLoaded) or change.
 */
public interface IdChangeListener {

    void onAbVidsChange(String abVids, String abVidsExtra);

    void onIdLoaded(String did, String iid, String ssid);

    void onIdChanged(boolean localChanged, String oldDid, String newDid, String oldInstallId, String newInstallId,
                     String oldSsid, String newSsid);

    void onRemoteConfigGet(boolean localChanged, JSONObject config);

    void onRemoteAbConfigGet(boolean localChanged, JSONObject ssids);
}

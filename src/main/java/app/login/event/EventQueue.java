package app.login.event;

import app.login.data.AppData;

/**
 * Keeps the account state that the SDK's login events are about; BaseAdsSdk hands it over when
 * the SDK starts.
 */
public class EventQueue {
    private static AppData appData;

    public static void setAppData(AppData data) {
        appData = data;
    }
}

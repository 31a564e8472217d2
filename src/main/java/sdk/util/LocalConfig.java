package sdk.util;

import applog.util.CryptoUtils;

import java.security.GeneralSecurityException;

/**
 * The app id given to the SDK is the enciphered app-id record (dy_appID, ad_appID, ap_appID,
 * tt_appID, appID) that the init-param server also sends; it is opened with the same cipher.
 */
public class LocalConfig {

    public static String readJson(String appId) throws GeneralSecurityException {
        return CryptoUtils.decrypt(appId);
    }
}

package account.platform.api;

import android.content.Context;

import account.platform.carrier.CarrierSdk;

/** Stand-in for the one-key carrier login SDK's provider of its one carrier client. */
public class CarrierSdkProvider {
    private static final CarrierSdk SDK = new CarrierSdk();

    public static CarrierSdk get(Context context) {
        return SDK;
    }
}

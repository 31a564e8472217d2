package account.platform.carrier;

import org.json.JSONObject;

/** Stand-in for the one-key carrier login SDK's carrier client: takes the carrier settings (the stand-in's gateway needs none). */
public class CarrierSdk {
    public void applyConfig(JSONObject config) {
    }
}

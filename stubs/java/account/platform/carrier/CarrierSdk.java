package account.platform.carrier;

import org.json.JSONObject;

/** Stand-in for the one-key carrier login SDK's carrier client: keeps the carrier settings it is given. */
public class CarrierSdk {
    private JSONObject config = new JSONObject();

    public void applyConfig(JSONObject config) {
        this.config = config;
    }
}

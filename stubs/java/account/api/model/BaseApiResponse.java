package account.api.model;

import org.json.JSONObject;

/** Stand-in for the account SDK's reply: the raw JSON the account server answered. */
public class BaseApiResponse {
    public RawResponse rawResponse;

    public static class RawResponse {
        public JSONObject json;
    }
}

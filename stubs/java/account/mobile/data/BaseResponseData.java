package account.mobile.data;

import org.json.JSONObject;

/** Stand-in for the account SDK's reply data: the server's JSON (with its logid), code and text. */
public class BaseResponseData {
    public JSONObject result;
    public int errorCode;
    public String errorMsg;
}

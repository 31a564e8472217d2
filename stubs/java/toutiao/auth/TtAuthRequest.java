package toutiao.auth;

/**
 * Stand-in for the Toutiao open SDK's authorization request (on no registry), with the response
 * that comes back to the caller's entry activity.
 */
public class TtAuthRequest {
    public String scope;
    public String state;
    /** Class name of the activity in the caller's package that receives the response. */
    public String callerLocalEntry;

    public static class Response {
        /** 0 when the user authorized the app. */
        public int errorCode;
        public String errorMsg;
        public String authCode;
        public String state;
    }
}

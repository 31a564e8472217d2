package login.request;

public class AutoLoginRequest extends ApiRequest {
    public String loginToken;
    public String bdDid;
    public String bdGuestId;
    /**
     * login_type of the user logged in again (ApiRequest.LoginType value).
     */
    public String loginType;

    public AutoLoginRequest(String loginToken, String bdDid, String bdGuestId) {
        this.loginToken = loginToken;
        this.bdDid = bdDid;
        this.bdGuestId = bdGuestId;
    }
}

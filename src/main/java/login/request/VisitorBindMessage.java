package login.request;

/**
 * A guest's phone verified for binding (or logging in): the channel and the code to send.
 */
public class VisitorBindMessage extends ApiRequest {
    public LoginType loginType;
    public String phone;
}

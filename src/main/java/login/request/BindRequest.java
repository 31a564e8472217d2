/*
 * Request object that holds the login channel passed to its constructor.
 */
package login.request;

public class BindRequest extends ApiRequest {
    public LoginType loginType;

    public BindRequest(LoginType loginType) {
        this.loginType = loginType;
    }
}

/*
 * Request object that holds the login channel passed to its constructor.
 */
package login.request;

public class AuthorizedLoginRequest extends ApiRequest {
    public LoginType loginType;

    public AuthorizedLoginRequest(LoginType loginType) {
        this.loginType = loginType;
    }
}

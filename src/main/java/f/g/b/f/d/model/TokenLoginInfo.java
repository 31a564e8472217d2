package f.g.b.f.d.model;

/**
 * Login result that additionally carries the access and refresh tokens.
 */
public class TokenLoginInfo extends LoginInfo {
    public String refreshToken;
    public String accessToken;
}

package f.g.b.f.d.model;

/**
 * Login result that additionally carries the account's user id and token.
 */
public class TokenLoginInfo extends LoginInfo {
    public String token;
    public String userId;
}

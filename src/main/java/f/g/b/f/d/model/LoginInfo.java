/*
 * API result for a login, holding the open id, adult and real-name flags, a nickname, and an
 * identity code and name.
 */
package f.g.b.f.d.model;

import app.http.ApiResult;

public class LoginInfo extends ApiResult {
    public String openId;
    public boolean isAdult;
    public boolean isRealName;
    public String nickname;
    public String identifyCode;
    public String identifyName;
}

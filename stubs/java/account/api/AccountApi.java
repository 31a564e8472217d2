package account.api;

import account.mobile.callback.SendCodeCallback;
import account.mobile.callback.SmsLoginCallback;

/** Stand-in for the account SDK's client: SMS code and SMS sign-in, with "area-number" mobiles. */
public interface AccountApi {
    void sendCode(String mobile, String captcha, int type, SendCodeCallback callback);

    void smsLogin(String mobile, String code, String captcha, SmsLoginCallback callback);
}

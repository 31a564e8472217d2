package account.mobile.data;

/** Stand-in for the account SDK's SMS sign-in data. */
public class SmsLoginData extends BaseResponseData {
}

package account.mobile.data;

/** Stand-in for the account SDK's send-code data: seconds before a resend, and the captcha scene. */
public class SendCodeData extends BaseResponseData {
    public int retryTime;
    public int verifyScene;
}

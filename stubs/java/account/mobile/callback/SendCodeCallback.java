package account.mobile.callback;

import account.api.model.ApiResponse;
import account.mobile.data.SendCodeData;

/** Stand-in for the account SDK's send-code callback; called on the main thread. */
public abstract class SendCodeCallback {
    public abstract void onSuccess(ApiResponse<SendCodeData> response);

    public abstract void onError(ApiResponse<SendCodeData> response, int errorCode);

    /** The server wants the slider captcha passed before it sends a code. */
    public abstract void onNeedSecureCaptcha(ApiResponse<SendCodeData> response);
}

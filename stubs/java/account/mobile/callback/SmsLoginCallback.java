package account.mobile.callback;

import account.api.model.ApiResponse;
import account.mobile.data.SmsLoginData;

/** Stand-in for the account SDK's SMS sign-in callback; called on the main thread. */
public abstract class SmsLoginCallback {
    public abstract void onSuccess(ApiResponse<SmsLoginData> response);

    public abstract void onError(ApiResponse<SmsLoginData> response, int errorCode);
}

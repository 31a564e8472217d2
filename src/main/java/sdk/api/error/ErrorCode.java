package sdk.api.error;

/**
 * Local result codes the account screens return in error_code / error_msg.
 */
public enum ErrorCode {
    CANCEL_SWITCH(-1004, "用户取消切换账号");

    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

package app.data.error;

/**
 * Why an effect-platform task failed. Codes: 10002 the download or request failed, 10004 the panel
 * list is missing or cannot be read, 10007 the panel id is empty.
 */
public class ErrorInfo {
    private final int code;
    private final String message;

    public ErrorInfo(int code) {
        this(code, null);
    }

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + code + ", message='" + message + "'}";
    }
}

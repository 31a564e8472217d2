package app.effect.sdk.media.core.base.record;

/**
 * The base of the models read from the effect server: code 0 is success, else message says why.
 */
public class BaseRecord {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Unchecked exception carrying an error code and a detail text, with the detail also used as the
 * exception message. The code stays 0 when a constructor without one is used.
 */
package applog.net;

/**
 * 错误信息封装类，错误码+对应错误信息
 */
public class ApiException extends RuntimeException{

    private int code;      //错误码
    private String detail;    //错误信息

    public ApiException() {
    }

    public ApiException(int code, String detail) {
        super(detail);          //设置错误信息
        this.code = code;
        this.detail = detail;
    }

    public ApiException(String detail) {
        super(detail);          //设置错误信息
        this.detail = detail;
    }


    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public void setMessage(String message) {
    }
}

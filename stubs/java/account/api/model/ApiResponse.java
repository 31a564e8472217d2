package account.api.model;

/** Stand-in for the account SDK's typed reply: its data, error text and captcha (if one is asked). */
public class ApiResponse<T> extends BaseApiResponse {
    public T data;
    public String errorMsg;
    public String captcha;
}

package sytarex.ui.callback;

/**
 * 获取本机手机号的回调
 */
public interface OneKeyAuthListener {
    /**
     * @param phone   脱敏的手机号
     * @param netType 运营商：mobile, unicom, telecom
     */
    void onSuccess(String phone, String netType);

    void onFail(String code, String msg);

    void onTimeout();
}

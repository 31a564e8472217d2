package sytarex.ui;

import android.app.Activity;

import sytarex.ui.callback.OneKeyAuthListener;
import sytarex.ui.callback.SytaRexCallback;

/**
 * 一键登录/绑定/切换 操作管理器
 */
public interface OneKeyPresenter {

    /**
     * 请求一键登录，需要给予回调
     * @param callback 回调，返给View页面显示
     */
    void login(Activity activity, SytaRexCallback callback);

    /**
     * 获取手机号
     * @param listener 获取到手机号后的回调，返给View页面
     * @param timeout 超时时间
     */
    void fetchPhoneNumber(OneKeyAuthListener listener, int timeout);

    /**
     * 页面销毁时取消一键登录服务
     */
    void destroy();
}

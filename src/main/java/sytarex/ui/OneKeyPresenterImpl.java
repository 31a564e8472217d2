/*
 * Connects a OneKeyView to a service object looked up when the presenter is created, for both the
 * phone-number fetch and the login. fetchPhoneNumber races the service reply against a timeout
 * posted on the main looper. The volatile timedOut flag lets the first of them win and silences
 * the other. login wraps the caller's callback so that replies reaching a finishing or collected
 * activity are dropped. destroy removes the pending timeout, cancels the service and discards it.
 */
package sytarex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import sdk.util.Logger;

import sytarex.ui.callback.OneKeyAuthListener;
import sytarex.ui.callback.SytaRexCallback;

import g.a.a.b.o.a.c_2;

import java.lang.ref.WeakReference;

/**
 * 接口层，调用业务层获取手机号和登录
 */
public class OneKeyPresenterImpl implements OneKeyPresenter {

    /**
     * 用于根据一键登录查询手机号操作的超时标志
     */
    private volatile boolean timedOut = false;

    /**
     * 一键登录/绑定/切换操作管理接口
     */
    private c_2 authService = g.a.a.b.o.c.c_2.a(c_2.class);

    private final OneKeyView view;

    /**
     * The handler of the last fetch, whose timeout destroy removes.
     */
    private Handler timeoutHandler;

    /**
     * The constructor registers itself with the view, so the view's oneKeyPresenter field points
     * to this instance.
     */
    OneKeyPresenterImpl(OneKeyView view) {
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Any Throwable thrown while logging, for example from a null data, is swallowed, so logging
     * can never stop the failure handling.
     */
    private void logLoginError(g.a.a.b.o.c.b_2 data) {
        try {
            Logger.debug("SytaRexPresenter", "=============一键登录失败=================>");
            Logger.debug("SytaRexPresenter", "code=" + data.a + ",msg=" + data.b);
            Logger.debug("SytaRexPresenter", "<============一键登录失败==================");
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void login(Activity activity, SytaRexCallback callback) {
        // 弱引用，避免内存泄漏
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        g.a.a.b.o.d_2 listener = new g.a.a.b.o.d_2(activity) {
            @Override
            public void b(g.a.a.b.o.c.b_2 data) {
                logLoginError(data);
                // Both overrides read the weak reference before calling back. A collected or
                // finishing activity gets no callback, although the error is still logged first.
                if (isActivityGone()) {
                    return;
                }
                callback.onFail(data.a, data.b);
            }

            @Override
            public void a(g.a.a.b.a.g.b_2 data) {
                Logger.info("SytaRexPresenter", "一键登录成功: ");
                if (isActivityGone()) {
                    return;
                }
                callback.onSuccess(data);
            }

            boolean isActivityGone() {
                return activityRef.get() == null || activityRef.get().isFinishing();
            }
        };

        authService.b(listener);
    }

    @Override
    public void fetchPhoneNumber(OneKeyAuthListener listener, int timeout) {
        // The flag is reset on each call, so a timeout from an earlier fetch cannot suppress this
        // one.
        timedOut = false;
        Handler handler = new Handler(Looper.getMainLooper());
        // The handler is stored before the null check, so destroy can still clear it even when the
        // fetch fails at once.
        timeoutHandler = handler;
        if (authService == null) {
            // With no service, the failure is reported synchronously with code "10002", and no
            // timeout is posted.
            listener.onFail("10002", "一键登录service没有成功初始化");
            return;
        }
        // 在消息队列中放入一个超时runnable
        handler.postDelayed(new Runnable() {
            // This runs on the main looper after timeout ms. It sets the flag before notifying the
            // listener so that late replies are ignored. Errors from cancel are swallowed.
            @Override
            public void run() {
                // 超时，则设置为true
                timedOut = true;
                Logger.info("SytaRexPresenter", "getPhoneInfo:timeout");
                // 返回超时的回调
                listener.onTimeout();
                try {
                    // 通知业务层，取消
                    authService.cancel();
                } catch (Throwable ignored) {
                }
            }
        }, timeout);

        g.a.a.b.o.c.a_2 callback = new g.a.a.b.o.c.a_2() {
            @Override
            public void a(Bundle bundle) {
                Logger.info("SytaRexPresenter", "getPhoneInfo:onSuccess: " + bundle);
                // A reply that arrives after the timeout is dropped. With a 3000 ms timeout, a
                // reply at 3500 ms means only onTimeout is ever delivered.
                if (timedOut)
                    return;
                // 操作成功，移除超时runnable
                handler.removeCallbacksAndMessages(null);
                // Bundle.getString returns null for a missing key, so either value may reach the
                // listener as null.
                String phone = bundle.getString("security_phone");
                String netType = bundle.getString("net_type");
                listener.onSuccess(phone, netType);
            }

            @Override
            public void a(g.a.a.b.o.c.b_2 error) {
                Logger.info("SytaRexPresenter", "getPhoneInfo:onError: " + error.a + ",:error: " + error.b);
                // 超时后不再回调失败，避免 error 和 timeout 同时回调
                if (timedOut)
                    return;
                handler.removeCallbacksAndMessages(null);
                listener.onFail(error.a, error.b);
            }
        };
        authService.a(callback);
    }

    @Override
    public void destroy() {
        // timeoutHandler is null if no fetch has ever been started.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        if (authService != null) {
            // The service is set to null after cancelling, so a second destroy skips this block,
            // and a later fetch takes the "10002" path.
            authService.cancel();
            authService = null;
        }
    }
}

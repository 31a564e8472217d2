/*
 * Runs a one-key phone login screen that serves three flows, chosen by the inherited actionType:
 * login, guest bind and account switch. onCreate builds a OneKeyPresenterImpl and shows a loading
 * dialog. onActivityCreated asks it for the device phone number, and a successful fetch fills in
 * the hidden rootLayout with carrier, phone and protocol text and then reveals it. A tap on the
 * one-key button runs the presenter login and then a server request, whose callbacks post message
 * 10 or 11 through the inherited presenter field. handleMessage then ends the flow according to
 * actionType, while subclasses supply the button texts and the reactions to timeout and failure.
 */
package sytarex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.union.login.sdk.model.LGCarrierQueryResult;
import com.ss.union.login.sdk.model.LoginResultParser;

import account.antiaddiction.RealNameManager;
import app.log.AppLogger;
import app.login.data.AppData;
import app.login.data.AppUtil;
import app.ui.view.ViewWrapper;
import applog.net.ApiException;
import applog.net.HeaderPair;
import applog.net.RequestManager;
import applog.net.ResponseCallback;
import login.fragment.BaseLoginFragment;
import login.util.TextUtil;
import sytarex.ui.callback.OneKeyAuthListener;
import sytarex.ui.callback.SytaRexCallback;
import sdk.api.ApiUrls;
import login.util.EventReporter;
import login.request.ApiRequest;
import sdk.util.Logger;
import sdk.util.ResourceUtils;
import sdk.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base fragment for one-key login, binding and switching.
 * <p>
 * 一键登录，一键绑定，一键切换的基础父类 fragment
 */
public abstract class OneKeyBaseFragment extends BaseLoginFragment implements OneKeyView {

    private static final String TAG = "OneKeyBaseFragment";

    /**
     * 一键登录/绑定/切换 按钮
     */
    protected TextView sytaRexButton;

    /**
     * 其他方式登录 按钮
     */
    protected TextView otherAccountButton;
    /**
     * 运营商协议 文字
     */
    protected TextView operatorProtocolText;
    /**
     * 手机号运营商查询结果
     */
    protected LGCarrierQueryResult carrierResult;

    /**
     *  一键登录的 presenter
     */
    protected OneKeyPresenter oneKeyPresenter;

    /**
     * Reports the close-window event. It runs whenever the base class calls onPrimaryPrepare.
     */
    private void trackCloseButton() {
        // The ternary chain maps each of the three action types to its own event name. Any other
        // actionType gives an empty string, which is still passed to reportEvent.
        String event = TextUtils.equals(actionType, "action_type_login") ? "login_box_close_window" :
                TextUtils.equals(actionType, "action_type_bind") ? "guest_binding_close_window"
                        : TextUtils.equals(actionType, "action_type_switch") ? "scene_switch_account_close_window" : "";
        reportEvent("click_close_button", event);
    }

    /**
     * 点击一键登录   跟踪打点
     */
    private void trackLoginButtonClick() {
        // Uses the same actionType-to-name mapping as the close event. It is reported right after
        // the login request is issued, not after it completes.
        String event = TextUtils.equals(actionType, "action_type_login") ? "login_box_one_click_login_button" :
                TextUtils.equals(actionType, "action_type_bind") ? "guest_binding_one_click_login_button"
                        : TextUtils.equals(actionType, "action_type_switch") ? "scene_switch_account_one_click_login_button" : "";
        reportEvent("click_login_button", event);
    }

    /**
     * 点击其他方式登录  跟踪打点
     */
    private void trackOtherAccountClick() {
        // Uses the same mapping. It runs for every tap on the other-way button, before any
        // subclass override adds its own behaviour.
        String event = TextUtils.equals(actionType, "action_type_login") ? "login_box_login_other_account" :
                TextUtils.equals(actionType, "action_type_bind") ? "guest_binding_login_other_account"
                        : TextUtils.equals(actionType, "action_type_switch") ? "scene_switch_account_login_other_account" : "";
        reportEvent("click_login_other_account", event);
    }

    /**
     * 一键登录按钮文字的资源名
     */
    protected abstract String getOneKeyTextName();

    /**
     * 其他方式登录按钮文字的资源名
     */
    protected abstract String getOtherWayTextName();

    /**
     * Shows the generic failure text for a long duration. It is called from the presenter login
     * failure path, before onAuthFailed.
     */
    private void showOneKeyFailToast() {
        String msg = getStringRes("lg_login_onekey_fail");
        ToastUtils.show(getContext(), msg, Toast.LENGTH_LONG);
    }

    /**
     * 记录一键登录的结果    跟踪打点
     */
    private void trackLoginResult(boolean success, int resultCode) {
        // The resultCode is 0 on success. On failure it is the presenter's error code converted to
        // an int by TextUtil.
        String event = TextUtils.equals(actionType, "action_type_login") ? "login_box_one_click_login_button_result" :
                TextUtils.equals(actionType, "action_type_bind") ? "guest_binding_one_click_login_button_result"
                        : TextUtils.equals(actionType, "action_type_switch") ? "scene_switch_account_one_click_login_button_result" : "";
        reportEventWithValue("click_login_button", event,
                success ? "success" : "fail", resultCode);
    }

    /**
     * Reports the acquire_phone outcome. On failure it runs after finishWithResult, and on success
     * after showCarrierInfo, so the event follows the UI change.
     */
    private void trackPhoneResult(boolean success) {
        String event = TextUtils.equals(actionType, "action_type_login") ? "login_box_acquire_phone_result" :
                TextUtils.equals(actionType, "action_type_bind") ? "guest_binding_acquire_phone_result"
                        : TextUtils.equals(actionType, "action_type_switch") ? "scene_switch_account_acquire_phone_result" : "";
        reportEventWithExtra("acquire_phone", event, success ? "success" : "fail");
    }

    /**
     * Relies on sytaRexButton and otherAccountButton already being assigned in
     * initCommonViews. The subclass supplies the resource names for both button texts.
     */
    @Override
    protected void updateTheme() {
        super.updateTheme();
        sytaRexButton.setText(getStringRes(getOneKeyTextName()));
        otherAccountButton.setText(getStringRes(getOtherWayTextName()));
    }

    /**
     * 返回页面内容布局名称
     */
    @Override
    protected String getContentLayoutId() {
        return "lg_tt_ss_login_onekey";
    }

    /**
     * This method is final, so subclasses cannot change how the buttons are wired. Each
     * ViewWrapper registers this fragment as its click listener, and handleClick tells the views
     * apart by comparing against the fields assigned here.
     */
    @Override
    protected final void initCommonViews() {
        super.initCommonViews();

        ViewWrapper onekeyViewWrapper = getViewHelper("btn_lg_onekey_login");
        onekeyViewWrapper.setOnClickListener(this);
        sytaRexButton = onekeyViewWrapper.getView();

        onekeyViewWrapper = getViewHelper("btn_lg_otherway_login");
        onekeyViewWrapper.setOnClickListener(this);
        otherAccountButton = onekeyViewWrapper.getView();
        //显示运营商信息 {@link #showCarrierInfo(LGCarrierQueryResult)} 时,设置 rootLayout 为可见

        rootLayout.setVisibility(View.GONE);
    }

    /**
     * The base class's prepare hook is used here only to send the close-window event.
     */
    @Override
    protected void onPrimaryPrepare() {
        trackCloseButton();
    }

    /**
     * 获取手机号的回调
     */
    private OneKeyAuthListener authListener = new OneKeyAuthListener() {
        // Each of the three callbacks first dismisses the loading dialog opened in onCreate,
        // because the fetch was started while that dialog was showing.
        @Override
        public void onFail(String code, String msg) {
            Logger.info(TAG, "authorizeFail,code:" + code + ",msg:" + msg);
            dismissLoadingDialog();
            //获取手机号失败，交由子类实现
            finishWithResult(code, msg);
            trackPhoneResult(false);
        }

        @Override
        public void onSuccess(String phone, String netType) {
            Logger.info(TAG, "authorizeFail,phone:" + phone + ",netType:" + netType);
            dismissLoadingDialog();
            //获取手机号成功，解析运营商，和协议文本
            if (TextUtils.equals(netType, "mobile")) {
                // An unrecognised netType sends no operator event, but the success path still
                // stores the phone number and shows the carrier info below.
                reportEvent("operator_certification", "yidong");
            } else if (TextUtils.equals(netType, "unicom")) {
                reportEvent("operator_certification", "liantong");
            } else if (TextUtils.equals(netType, "telecom")) {
                reportEvent("operator_certification", "dianxin");
            }
            // The phone number is stored in the inherited phoneNumber field before the carrier
            // views are filled in.
            phoneNumber = phone;

            // showCarrierInfo also keeps the parsed result in carrierResult, which handleClick
            // reads when the protocol link is tapped.
            showCarrierInfo(LGCarrierQueryResult.parse(phone, netType));
            trackPhoneResult(true);
        }

        @Override
        public void onTimeout() {
            // Unlike onFail, a timeout sends no acquire_phone event; only the subclass hook runs.
            Logger.info(TAG, "authorizeFail:onTimeout");
            dismissLoadingDialog();
            //获取手机服务超时
            onAuthTimeout();
        }
    };

    /**
     * 获取手机号超时，交由子类处理
     */
    protected abstract void onAuthTimeout();

    /**
     * 由子类实现具体的一键登录失败处理
     *
     * @param code 一键登录错误code
     * @param msg 一键登录错误信息
     */
    protected abstract void onAuthFailed(String code, String msg);

    /**
     * 获取手机号失败，由子类实现后续操作
     *
     * @param code 获取手机号回传的错误code
     * @param msg  获取手机号回传的错误详细信息
     */
    protected abstract void finishWithResult(String code, String msg);


    /**
     * 一键登录主流程
     */
    protected void startOneKeyLogin() {
        // oneKeyPresenter must already be set, which onCreate does.
        showLoadingDialog();
        // 一键登录
        oneKeyPresenter.login(getActivity(), new SytaRexCallback() {
            // The loading dialog is left open here; handleMessage dismisses it once the server
            // request answers.
            @Override
            public void onSuccess(g.a.a.b.a.g.b_2 login) {
                //一键登录成功，记录登录结果
                trackLoginResult(true, 0);
                //提交一键登录请求
                submitLoginRequest();
            }

            @Override
            public void onFail(String code, String msg) {
                // The steps run in order: dismiss the dialog, record the numeric code, show the
                // toast, then hand the UI decision to the subclass.
                dismissLoadingDialog();
                //记录快速登录失败，及失败原因
                trackLoginResult(false, TextUtil.parseIntOrZero(code));
                showOneKeyFailToast();
                //交由子类处理快速登录失败的UI逻辑
                onAuthFailed(code, msg);
            }
        });
    }

    /**
     * 点击一键登录 回调
     */
    protected void onSytaRexClick() {
        // The login is started before the click is tracked, so tracking does not wait for either
        // asynchronous step.
        startOneKeyLogin();
        //一键登录按钮点击跟踪打点
        trackLoginButtonClick();
    }

    /**
     * 点击其他方式登录 回调，
     */
    protected void onOtherAccountClick() {
        //点击其他方式登录按钮打点
        trackOtherAccountClick();
    }

    /**
     * 提交一键登录请求
     */
    protected final void submitLoginRequest() {
        // This method is final so every flow sends the same request. Any exception thrown while
        // building or issuing it is only printed, and in that case no message reaches
        // handleMessage.
        try {
            List<HeaderPair> headerList = new ArrayList<>();
            // Login and switch send an empty header list. Only the bind flow adds the guest's
            // open_id and token from AppData, plus type BIND.
            if ("action_type_bind".equals(actionType)) {
                headerList.add(new HeaderPair("open_id", AppData.getInstance().getOpenId()));
                headerList.add(new HeaderPair("token", AppData.getInstance().getToken()));
                headerList.add(new HeaderPair("type", "BIND"));
            }

            //用于上报给服务器，识别是普通登陆，切换账号，还是游客绑定
            RequestManager.getInstance().request(ApiUrls.APP_CLOUD_MOBILE_LOGIN_URL, headerList, new ResponseCallback(){

                @Override
                public void onSuccess(String result) {
                    // Codes 10 and 11 are read by the switch in handleMessage; change both places
                    // together. The server reply reaches the UI only through this handler message.
                    Message msg = Message.obtain();
                    msg.what = 10;
                    msg.obj = result;
                    // presenter here is an inherited field, not oneKeyPresenter.
                    presenter.sendMessage(msg);
                }

                @Override
                public void onFailure(ApiException error) {
                    Message msg = Message.obtain();
                    msg.what = 11;
                    // The ApiException travels as obj, and case 11 of handleMessage casts it back.
                    msg.obj = error;
                    presenter.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // oneKeyPresenter.destroy cancels the pending phone fetch and clears the service, so it is safe
        // to reach here whether or not a fetch is running.
        if (oneKeyPresenter != null) {
            //页面销毁时取消获取手机号服务
            oneKeyPresenter.destroy();
        }
    }

    /**
     * 绑定成功回传数据
     */
    protected void finishWithVisitorBind(Activity context, LoginResultParser loginResultParser) {
        // The Intent and the Bundle carry the same result_code visitor_bind with error 0. The
        // Intent also carries the parsed user.
        Intent intent = new Intent();
        intent.putExtra("error_code", 0);
        intent.putExtra("error_msg", "成功");
        intent.putExtra("result_code", "visitor_bind");
        intent.putExtra("success", true);
        intent.putExtra("user", loginResultParser);

        // The bound user is stored in AppData before the real-name check, so it is saved whichever
        // branch follows.
        AppData.getInstance().updateUser(loginResultParser,true);

        Bundle bundle = new Bundle();
        bundle.putString("result_code", "visitor_bind");
        bundle.putInt("error_code", 0);
        bundle.putString("error_msg", "成功");

        // When tryLaunchRealName returns true, this method neither sets a result nor finishes the
        // activity. The bundle goes to that flow instead.
        if (!RealNameManager.getInstance().tryLaunchRealName(context,loginResultParser,bundle,true)){
            context.setResult(Activity.RESULT_OK, intent);
            context.finish();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // A message that arrives after the fragment has detached is dropped before the dialog is
        // touched.
        if (getActivity() == null) {
            return;
        }
        final Activity activity = getActivity();
        // The dialog is dismissed once per message. A reply rejected in case 10 comes back as code
        // 11 and runs this line again.
        dismissLoadingDialog();
        switch (msg.what) {
            // 一键登录请求成功
            case 10: {
                String result = (String) msg.obj;
                JSONObject resultData = null;
                LoginResultParser loginResultParser = null;
                // If result is empty, not valid JSON or without a user in its data,
                // loginResultParser stays null and the reply is handled as a failed request.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        resultData = new JSONObject(result);
                        // The reply must be an object with a data object, for example
                        // {"data":{...}}. If data is missing, getJSONObject throws a
                        // JSONException, which is caught above.
                        resultData = resultData.getJSONObject("data");
                        loginResultParser = LoginResultParser.parse(resultData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (loginResultParser == null) {
                    // An unusable reply is turned into a code-11 message carrying ApiException 18
                    // and its localized text. It then takes the same failure path as a network
                    // error.
                    presenter.sendMessage(presenter.obtainMessage(11,
                            new ApiException(18, activity.getString(AppUtil.getErrorStringId(18)))));
                    break;
                }
                // If actionType matches none of the three values, a parsed success does nothing
                // further.
                if ("action_type_switch".equals(actionType)) {
                    EventReporter.report("Light_GAME", "switch_success", ApiRequest.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue());
                    // The second argument of onLoginSuccess tells the inherited handling whether
                    // this was a switch or a plain login.
                    onLoginSuccess(loginResultParser, "switch_account");
                } else if ("action_type_login".equals(actionType)) {
                    EventReporter.report("Light_GAME", "login_success", ApiRequest.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), "manual");
                    onLoginSuccess(loginResultParser, "login");
                } else if ("action_type_bind".equals(actionType)) {
                    EventReporter.report("Light_GAME", "bind_success", ApiRequest.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), 0, 0L);
                    finishWithVisitorBind(activity, loginResultParser);
                }
            }
            break;
            // 一键登录请求失败
            case 11: {
                ApiException exception = (ApiException) msg.obj;
                // A bind failure still returns RESULT_OK, with the error code and detail in the
                // extras, and finishes the activity without calling onAuthFailed. Login and switch
                // instead stay open and pass the failure to onAuthFailed.
                if ("action_type_bind".equals(actionType)) {
                    trackEvent("bind_fail", exception.getCode(), ApiRequest.LoginType.LOGIN_TYPE_CLOUD_PHONE, 6L);
                    Intent intent = new Intent();
                    intent.putExtra("error_code", exception.getCode());
                    intent.putExtra("error_msg", exception.getDetail());
                    intent.putExtra("result_code", "visitor_bind");
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    if ("action_type_switch".equals(actionType)) {
                        EventReporter.report("Light_GAME", "switch_fail", ApiRequest.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), exception.getCode(), 6L);
                    } else if ("action_type_login".equals(actionType)) {
                        EventReporter.report("Light_GAME", "login_fail", ApiRequest.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), "manual", exception.getCode(), 6L);
                    }
                    // The numeric code becomes a string for the subclass, so 18 becomes "18".
                    onAuthFailed(String.valueOf(exception.getCode()), exception.getDetail());
                    AppLogger.log("FenviFenLog", "handleMsg() login fail, error:" + exception.getCode() + ",msg:" + exception.getDetail());
                }
            }
            break;
        }
    }

    /**
     * 显示手机号及服务商信息
     */
    protected void showCarrierInfo(LGCarrierQueryResult carrierResult) {
        // The result is kept so that a later tap on the protocol link can read the carrier and its
        // URL.
        this.carrierResult = carrierResult;
        getViewHelper("tv_lg_login_operator").setText(carrierResult.getCarrierTitle());

        getViewHelper("tv_lg_login_phone").setText(carrierResult.getPhone());

        ViewWrapper viewWrapper = getViewHelper("tv_lg_login_operator_protocol");
        viewWrapper.setText(carrierResult.getCarrierProtocol());
        // The click listener is set here, and operatorProtocolText is only assigned at this point.
        // Until a fetch succeeds, handleClick cannot match the protocol text.
        viewWrapper.underline();
        viewWrapper.setOnClickListener(this);
        operatorProtocolText = viewWrapper.getView();

        // rootLayout was hidden in initCommonViews. It becomes visible here and slides in, using
        // an animation resource looked up by name.
        rootLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                ResourceUtils.getInstance().getResourceId("anim", "slide_in_right"));
        rootLayout.startAnimation(animation);
    }


    /**
     * The OneKeyPresenterImpl constructor calls this method with itself.
     */
    @Override
    public void setPresenter(OneKeyPresenter presenter) {
        oneKeyPresenter = presenter;
    }

    /**
     * 用于UI初始化完成后，获取本机手机号码要调用的方法
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The phone fetch starts once the activity exists, with a 3000 ms timeout. oneKeyPresenter must
        // already be set by onCreate.
        oneKeyPresenter.fetchPhoneNumber(authListener, 3000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter constructor calls setPresenter with itself, so oneKeyPresenter ends up holding
        // this same instance either way.
        oneKeyPresenter = new OneKeyPresenterImpl(this);
        // The dialog stays open until one of the authListener callbacks dismisses it.
        showLoadingDialog();
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // The views are matched by identity against the fields set in initCommonViews and
        // showCarrierInfo.
        if (v == sytaRexButton) {
            onSytaRexClick();
        } else if (v == otherAccountButton) {
            onOtherAccountClick();
        } else if (v == operatorProtocolText) {
            // Without a carrier result the tap is ignored, so no event is sent and no page opens.
            if (carrierResult != null) {
                String carrier = carrierResult.getCarrier();
                // The carrier maps to a number sent in the event: mobile 1, unicom 2, telecom 3.
                // Any other carrier keeps the default, so "unicom" reports "2" and an unknown
                // carrier reports "1".
                int type = 1;
                if (TextUtils.equals(carrier, "mobile")) {
                    type = 1;
                } else if (TextUtils.equals(carrier, "unicom")) {
                    type = 2;
                } else if (TextUtils.equals(carrier, "telecom")) {
                    type = 3;
                }
                reportEventWithExtra("click_operator_service_terms", "user_click_operator_service_terms", String.valueOf(type));
                // Opens the carrier protocol URL with the protocol text as its title.
                openWebFragment(carrierResult.getCarrierProtocolUrl(), carrierResult.getCarrierProtocol(), 0);
            }
        }
    }
}

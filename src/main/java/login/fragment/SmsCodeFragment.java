/*
 * Drives the SMS code step of phone login, switch or bind. onCreate reads the number, area code,
 * countdown state and action type from the arguments. onActivityCreated configures the four-digit
 * code box, the resend button and a CountDownTimer that enables the button again. A finished code
 * goes to loginWithCode, whose success makes the account request that handleMessage completes by
 * action type. sendCode covers the first send, resends and the repeat after a slider check, and a
 * successful send restarts the countdown. The timer follows the fragment's pause and resume, and
 * in landscape the layout scrolls up while the keyboard is shown.
 */
package login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ss.union.login.sdk.model.LoginResultParser;
import com.ss.union.sdk.views.KeyboardUtils;
import com.ss.union.sdk.views.LGFormattedEditText;
import com.ss.union.sdk.views.VerifyCodeEditText;

import account.api.model.ApiResponse;
import account.mobile.callback.SendCodeCallback;
import account.mobile.callback.SmsLoginCallback;
import account.mobile.data.SendCodeData;
import account.mobile.data.SmsLoginData;
import app.log.AppLogger;
import app.login.data.AppData;
import app.login.data.AppUtil;
import sdk.api.ApiUrls;
import union.game.sdk.account.login.report.CountDownTimer;
import login.util.EventReporter;
import login.request.ApiRequest;
import account.antiaddiction.RealNameManager;
import applog.net.ApiException;
import applog.net.HeaderPair;
import applog.net.RequestManager;
import applog.net.ResponseCallback;
import sdk.util.AuthCallback;
import sdk.util.ColorUtils;
import sdk.util.Logger;
import sdk.util.ResourceUtils;
import sdk.util.StringUtils;
import app.verify.VerifyListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the user types the SMS code. The code is checked through accountApi.smsLogin,
 * then the account request goes to APP_CLOUD_MOBILE_LOGIN_URL. Its outcome comes back to
 * handleMessage as message 10 or 11.
 */
public class SmsCodeFragment extends SendCodeFragment implements AuthCallback.Listener {


    private LGFormattedEditText phoneInput;
    private TextView resendButton;
    private VerifyCodeEditText codeInput;
    /**
     * Created only in onActivityCreated, so it is null before then, which is why onPause and
     * onResume check it.
     */
    private CountDownTimer countdownTimer;
    private String areaCode;
    /**
     * currentTime and retryTime come from the "current_time" and "retry_time" arguments, with 0
     * and -1 when a key is absent, and seed the first countdown.
     */
    private long currentTime;
    private int retryTime;
    private LinearLayout codeContainer;
    private View layoutRoot;

    /**
     * Starts at 1 and is replaced in onCreate by getLoginMode; it is sent with the verification
     * and click events.
     */
    int loginMode = 1;

    private boolean isPortrait() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }

    /**
     * Only the bind action adds the open_id, token and type headers; login and switch send an
     * empty header list. Both callbacks post to presenter instead of touching views, so
     * handleMessage gets 10 with the response body or 11 with the ApiException.
     */
    private void requestAccountAction() {
        try {
            List<HeaderPair> list = new ArrayList<>();
            if ("action_type_bind".equals(actionType)) {
                list.add(new HeaderPair("open_id", AppData.getInstance().getOpenId()));
                list.add(new HeaderPair("token", AppData.getInstance().getToken()));
                list.add(new HeaderPair("type", "BIND"));
            }
            RequestManager.getInstance().request(ApiUrls.APP_CLOUD_MOBILE_LOGIN_URL, list, new ResponseCallback() {
                @Override
                public void onFailure(ApiException e) {
                    Message message = Message.obtain();
                    message.what = 11;
                    message.obj = e;
                    presenter.sendMessage(message);
                }

                @Override
                public void onSuccess(String s) {
                    Message message = Message.obtain();
                    message.what = 10;
                    message.obj = s;
                    presenter.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sendCode sends a new code to the same phoneNumber. Clearing the boxes keeps old digits from
     * being combined with the new code.
     */
    private void resendCode() {
        // 验证码点击重发按钮的点击事件
        sendCode(phoneNumber);
        VerifyCodeEditText verifyCodeEditText = codeInput;
        if (verifyCodeEditText != null) {
            verifyCodeEditText.clear();
        }
        AppLogger.logResend();
    }

    /**
     * user is saved with AppData first. When tryLaunchRealName returns true, the activity is left
     * to the real-name screen; otherwise the success Intent is set as RESULT_OK and the activity
     * finishes. user can be null when the response body was empty or could not be parsed.
     */
    private void finishVisitorBind(Activity activity, @Nullable LoginResultParser user) {
        Intent data = new Intent();
        data.putExtra("error_code", 0);
        data.putExtra("error_msg", "成功");
        data.putExtra("result_code", "visitor_bind");
        data.putExtra("success", true);
        data.putExtra("user", user);
        //保存用户数据
        AppData.getInstance().updateUser(user, true);

        Bundle bundle = new Bundle();
        bundle.putString("result_code", "visitor_bind");
        bundle.putInt("error_code", 0);
        bundle.putString("error_msg", "成功");
        //启动实名认证页面
        if (!RealNameManager.getInstance().tryLaunchRealName(activity, user, bundle, true)) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * The number goes out as areaCode, a dash and phoneNumber, so area "+86" with mobile "1234" is
     * sent as "+86-1234".
     */
    private void loginWithCode(final String code) {
        // 验证码，使用上一步获取的验证码进行登录
        showLoadingDialog();
        Logger.log("LGSmsCodeFragment", "invokeLoginMethod: " + areaCode + "-" + phoneNumber);
        accountApi.smsLogin(areaCode + "-" + phoneNumber, code, null, new SmsLoginCallback() {
            @Override
            public void onError(ApiResponse<SmsLoginData> response, int errorCode) {
                dismissLoadingDialog();
                // The failure event is sent only when actionType is not null.
                if (actionType != null) {
                    EventReporter.report("Light_GAME", "login_other_account_fail", "other_phone", "manual",
                            4, errorCode, extractLogId(response));
                }
                // Clearing all four boxes makes the user type the whole code again after a
                // rejected attempt.
                if (codeInput != null) {
                    codeInput.clear();
                }
                showError(errorCode, response.errorMsg);

                logDebug("sms login, get ticket fail, errorCode:" + errorCode + ",msg:" + response.errorMsg);
            }

            // The loading dialog stays up through the account request. handleMessage dismisses
            // it.
            @Override
            public void onSuccess(ApiResponse<SmsLoginData> response) {
                requestAccountAction();
            }
        });
        // Runs right after the request is issued, not after it completes.
        AppLogger.logLoginStart();
    }

    protected void popBackStack() {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }


    protected void updateTheme() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Pausing and resuming the timer keeps the countdown tied to the fragment being in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (countdownTimer != null) {
            countdownTimer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (countdownTimer != null) {
            countdownTimer.resume();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are resolved by name through ResourceUtils.
        View rootView = inflater.inflate(ResourceUtils.getInstance().getIdentifier("layout", "lg_fragment_sms_captcha"), container, false);
        layoutRoot = rootView;
        phoneInput = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_send_code_phone"));
        resendButton = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_sms_code_resend_btn"));
        codeInput = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "sms_code_et"));
        // codeContainer is the view returned by getKeyboardTarget.
        codeContainer=rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id","ll_sms_code"));

        return rootView;
    }

    /**
     * Does nothing once the fragment is detached. The loading dialog left up by loginWithCode is
     * dismissed here for both outcomes.
     */
    @Override
    public void handleMessage(Message msg) {
        if (getActivity() == null) {
            return;
        }
        final Activity activity = getActivity();
        dismissLoadingDialog();
        switch (msg.what) {
            case 10: {
                String json = (String) msg.obj;
                // user stays null when the body is empty or the JSON fails to parse, and the
                // success event below is still reported.
                LoginResultParser user = null;
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject data = jsonObject.optJSONObject("data");
                        user = LoginResultParser.parse(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                EventReporter.report("Light_GAME", "login_other_account_success", "other_phone");
                // Switch and login finish through onLoginSuccess with "switch_account" or "login",
                // and bind goes to finishVisitorBind; any other actionType stops after the success
                // event.
                if ("action_type_switch".equals(actionType)) {
                    EventReporter.report("Light_GAME", "switch_success", ApiRequest.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue());
                    onLoginSuccess(user, "switch_account");
                } else if ("action_type_login".equals(actionType)) {
                    EventReporter.report("Light_GAME", "login_success", ApiRequest.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), "manual");
                    onLoginSuccess(user, "login");
                } else if ("action_type_bind".equals(actionType)) {
                    EventReporter.report("Light_GAME", "bind_success", ApiRequest.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), 0, 0L);
                    finishVisitorBind(activity, user);
                }
                break;
            }
            case 11: {
                ApiException e = (ApiException) msg.obj;
                EventReporter.report("Light_GAME", "login_other_account_fail", "other_phone", "", 6);
                // A bind failure ends the activity with the error fields as a RESULT_OK result and
                // returns before showError; login and switch failures keep the user on this screen
                // and show the error.
                if ("action_type_bind".equals(actionType)) {
                    trackEvent("bind_fail", e.getCode(), ApiRequest.LoginType.LOGIN_TYPE_CLOUD_PHONE, 6L);
                    Intent data = new Intent();
                    data.putExtra("error_code", e.getCode());
                    data.putExtra("error_msg", e.getDetail());
                    data.putExtra("result_code", "visitor_bind");
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                    return;
                } else if ("action_type_switch".equals(actionType)) {
                    EventReporter.report("Light_GAME", "switch_fail", ApiRequest.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), e.getCode(), 6L);
                } else if ("action_type_login".equals(actionType)) {
                    EventReporter.report("Light_GAME", "login_fail", ApiRequest.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), "manual", e.getCode(), 6L);
                }
                showError(e.getCode(), e.getDetail());
                AppLogger.log("FenviFenLog", "handleMsg() login fail, error:" + e.getCode() + ",msg:" + e.getDetail());
                break;
            }
        }
    }

    /**
     * Both arguments are ignored; passing the slider check simply sends a new code to phoneNumber.
     */
    @Override
    protected void onVerifyPassed(String verification, int captchaType) {
        sendCode(phoneNumber);
        AppLogger.logVerifyPassed();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        KeyboardUtils.hideKeyboard(getContext());
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment so onGlobalLayout runs on each layout pass of the phone field's
        // view tree.
        phoneInput.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Only the "+86" area code keeps the input's default format style.
        if (!TextUtils.equals("+86", areaCode)) {
            phoneInput.setFormatStyle("333333333333333333");
        }
        if (!StringUtils.isEmpty(phoneNumber)) {
            phoneInput.setText(phoneNumber);
        }
        VerifyCodeEditText.Config config = new VerifyCodeEditText.Config();
        config.setCursorEnabled(true);
        config.setLineEnabled(true);
        config.setFocusLineColor(ColorUtils.getColor(getActivity(), ResourceUtils.getInstance().getIdentifier("color", "yellow_line")));
        config.setTextSize(24);
        config.setTextColor(Color.parseColor("#ff333333"));
        config.setLineColor(Color.parseColor("#FFE5E5E5"));
        config.setCursorColor(Color.parseColor("#FFFFCA00"));
        config.setItemSpacing(13);
        // With a code length of 4, onTextFinish fires once the fourth digit is entered.
        config.setCodeLength(4);
        config.setInputType(0);
        config.setLineHeight(2);
        config.setErrorLineColor(ColorUtils.getColor(getActivity(), ResourceUtils.getInstance().getIdentifier("color", "tips_red")));
        codeInput.setConfig(config);
        codeInput.setOnTextFinishListener(new VerifyCodeEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(String code) {
                // Starts the login with the four digits, then hides the keyboard from the code
                // box.
                loginWithCode(code);
                KeyboardUtils.hideKeyboard(getActivity(), codeInput);
            }
        });
        codeInput.requestInput();
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported with loginMode before resendCode sends the new code.
                EventReporter.report("Light_GAME", "verification_code","new_resend_sms_verification_code", "sms_code_page", 0, loginMode);
                resendCode();
            }
        });

        // Built from the "current_time" and "retry_time" arguments. It must exist before a
        // successful send, because onSuccess in sendCode calls start on it without a null check.
        countdownTimer = new CountDownTimer(currentTime, retryTime, new CountDownTimer.TickListener() {
            @Override
            public void onTick(long secondsLeft) {
                // While seconds remain, the button shows the formatted countdown, such as 30 for
                // onTick(30), and stays disabled and grey; at zero or below it is enabled again
                // with the resend label.
                if (secondsLeft > 0) {
                    resendButton.setText(getString(ResourceUtils.getInstance().getIdentifier("string","lg_resend_info_time"), secondsLeft));
                    resendButton.setEnabled(false);
                    resendButton.setTextColor(ColorUtils.getColor(getActivity(), ResourceUtils.getInstance().getIdentifier("color", "gray_transparent")));
                } else {
                    resendButton.setText("重新发送");
                    resendButton.setTextColor(ColorUtils.getColor(getActivity(), ResourceUtils.getInstance().getIdentifier("color", "yellow_text")));
                    resendButton.setBackground(null);
                    resendButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 日志
        AppLogger.logCreate();

        Bundle arguments = getArguments();//接受参数
        // When there are no arguments none of these fields are set here, and loginMode is still
        // read below.
        if (arguments != null) {
            phoneNumber = arguments.getString("mobile", "");
            areaCode = arguments.getString("area", "");
            retryTime = arguments.getInt("retry_time", -1);
            currentTime = arguments.getLong("current_time", 0);
            actionType = arguments.getString("action_type", "action_type_login");
        }
        // Read after the arguments are in place, then reported with the window-shown event.
        loginMode = getLoginMode();
        EventReporter.report("Light_GAME", "verification_code","new_show_sms_verification_code_window", 0, loginMode);
    }

    @Override
    public boolean onBackPressed() {
        Log.e("LGSmsCodeFragment", "onBackPressed: 验证码");
        // Logs and returns true for every back press.
        return true;
    }

    @Override
    protected void onBackClicked() {
        KeyboardUtils.hideKeyboard(getContext());
        popBackStack();
        EventReporter.report("Light_GAME", "click_button", "verification_back_button", 0, loginMode);
    }


    /**
     * Sends a code to areaCode-number, and does nothing when accountApi is null. The code is
     * used on first send, on resend and after a passed slider check.
     */
    void sendCode(String phone) {
        if (accountApi != null) {
            // Three paths follow: onError reports and shows the server's error,
            // onNeedSecureCaptcha runs the slider check, and onSuccess restarts the countdown.
            accountApi.sendCode(areaCode + "-" + phone, null, 24, new SendCodeCallback() {
                @Override
                public void onError(ApiResponse<SendCodeData> response, int errorCode) {
                    // The failure is reported before the null check, so a response without data is
                    // still counted, though no error is shown for it.
                    EventReporter.report("Light_GAME", "login_other_account_fail", "other_phone", "manual",
                            3, errorCode, extractLogId(response));
                    if (response == null || response.data == null) {
                        return;
                    }
                    SendCodeData data = response.data;
                    showError(data.errorCode, data.errorMsg);
                }

                @Override
                public void onNeedSecureCaptcha(final ApiResponse<SendCodeData> errorResponse) {
                    EventReporter.report("Light_GAME", "login_other_account_fail", "other_phone", "manual",
                            3, 1105L, extractLogId(errorResponse));
                    EventReporter.report("Light_GAME", "verification_code","new_show_slider_verification_code", 0, loginMode);

                    // Read before the slider opens so both outcomes report the same mode.
                    final int sliderLoginMode = getLoginMode();
                    // Without turingService the slider is never shown, and only the two events
                    // above are sent.
                    if (turingService != null) {
                        turingService.verify(getActivity(), 2, new VerifyListener() {
                            @Override
                            public void onError(int error) {
                                EventReporter.report("Light_GAME", "slide_verification_code_result", "new_slide_verification_code_fail", error, sliderLoginMode);
                                logDebug("showSliderVerification() dialogOnError error:" + error);
                            }

                            @Override
                            public void onResult(int suc, String ticket, String mobile) {
                                logDebug("showSliderVerification() dialogOnResult suc:" + suc + ",mobile:" + mobile);
                                EventReporter.report("Light_GAME", "slide_verification_code_result", "new_slide_verification_code_success", 0, sliderLoginMode);
                                // The scene from the original send response is passed as the
                                // captcha type, and onVerifyPassed responds by sending the code
                                // again.
                                onVerifyPassed(null, errorResponse.data.verifyScene);
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(ApiResponse<SendCodeData> response) {
                    // Restarts the countdown from now, using the retry time the server returned in
                    // the send response.
                    countdownTimer.start(System.currentTimeMillis(), response.data.retryTime);
                    EventReporter.report("Light_GAME", "send_message","success", "sms_code_page", 0, loginMode);
                }
            });
        }
    }

    @Override
    protected ViewGroup getKeyboardTarget() {
        return codeContainer;
    }

    @Override
    public void onGlobalLayout() {
        if (getActivity() == null) {
            return;
        }
        if(isPortrait()){
            return;
        }
        Rect r = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        if (KeyboardUtils.isKeyboardShown(getActivity())) {
            if (layoutRoot.getScrollY() < AppUtil.dpToPx(getActivity(), 100.0F) / 2) {
                layoutRoot.scrollBy(0, AppUtil.dpToPx(getActivity(), 100.0F));
            }
        } else {
            layoutRoot.scrollTo(0, 0);
        }
    }
}

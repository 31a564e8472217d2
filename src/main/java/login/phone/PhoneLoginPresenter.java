/*
 * Sends the SMS code for a phone number entered on the login, bind or switch screen, then moves
 * the view to the code-entry fragment. The constructor builds the account API and a slider-captcha
 * verifier. onPhoneChanged then calls sendCode and branches on the callback. Errors show a toast.
 * A captcha demand opens the slider and, once it is solved, hands back to the view through
 * onVerifyPassed. Success opens SmsCodeFragment with the number, area, retry time and action type.
 * actionType sets both the code fragment's argument and the numeric action code used in captcha
 * reports.
 */
package login.phone;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import account.api.AccountApi;
import account.api.model.ApiResponse;
import account.impl.AccountApiFactory;
import account.mobile.callback.SendCodeCallback;
import account.mobile.data.BaseResponseData;
import account.mobile.data.SendCodeData;
import common.config.AppConfig;
import app.log.AppLogger;
import app.verify.TuringVerifier;
import app.verify.VerifyConfig;
import app.verify.VerifyListener;
import login.fragment.SmsCodeFragment;
import login.util.EventReporter;
import login.util.FragmentFactory;
import sdk.util.Logger;
import sdk.util.StringUtils;

public class PhoneLoginPresenter implements  PhoneChangeListener{

    /**
     * Starts at 1 and is only read for reports; nothing in this class changes it.
     */
    private int retryCount = 1;
    protected String actionType;
    private PhoneLoginView view;
    AccountApi accountApi;
    private Context context;
    /**
     * Stays null when initSliderCaptcha throws, and onNeedSecureCaptcha then skips the slider.
     */
    TuringVerifier captchaManager;
    /**
     * Calls init() at once, so the account API and captcha exist before the first onPhoneChanged.
     * context must be an Activity, because onNeedSecureCaptcha casts it.
     */
    public PhoneLoginPresenter(Context context, PhoneLoginView view,String actionType) {
        this.context = context;
		this.view=view;
        this.actionType=actionType;
        init();
    }

    @Override
    public void onPhoneChanged(final String phone) {

        if (Logger.isDebugEnabled()) {
            Log.e("NormalLoginPresenter", "sendCode: mobile--->" + phone);
        }
        view.showLoading();
        if (accountApi != null) {
            // The phone must hold an area and a number joined by '-', because onSuccess takes
            // parts [0] and [1]. For example, "86-12345" gives area 86 and mobile 12345.
            accountApi.sendCode(phone, null, 24, new SendCodeCallback()  {
                @Override
                public void onError(ApiResponse<SendCodeData> response,int code) {
                    Log.e("NormalLoginPresenter", "onError: accountAPI.sendCode error ="+code + " msg ="+(response != null ? response.errorMsg : null));

                    view.hideLoading();
                    EventReporter.report("Light_GAME", "login_other_account_fail",
                            "other_phone", "manual", 3, code, getLogId(response));
                    if (response != null) {
                        BaseResponseData data = response.data;
                        if (data != null) {
                            // The toast shows the errorCode and errorMsg inside SendCodeData, not
                            // the callback's outer code.
                            SendCodeData errorData = (SendCodeData) data;
                            String msg = errorData.errorMsg;
                            int msgCode = errorData.errorCode;
                            view.showToast(msgCode, msg);
                        }
                    }
                }

                @Override
                public void onNeedSecureCaptcha(final ApiResponse<SendCodeData> response) {
                    Log.e("NormalLoginPresenter", "onNeedSecureCaptcha: accountAPI.sendCode needSecureCaptcha=="+response.captcha);
                    view.hideLoading();
                    EventReporter.report("Light_GAME", "login_other_account_fail",
                            "other_phone", "manual", 3, 1105L, getLogId(response));
                    final int actionCode = getActionCode();
                    EventReporter.report("Light_GAME", "verification_code", "new_show_slider_verification_code", 0, actionCode);
                    if(captchaManager != null){

                        // Slider errors are only reported and logged, so the user stays on the
                        // phone screen with the loading indicator already hidden.
                        captchaManager.verify((Activity)context,2, new VerifyListener() {
                            @Override
                            public void onError(int error) {
                                EventReporter.report("Light_GAME", "slide_verification_code_result", "new_slide_verification_code_fail", error, actionCode);
                                logAccount("showSliderVerification() dialogOnError error:"  + error);
                            }

                            @Override
                            public void onResult(int suc, String result, String mobile) {
                                logAccount("showSliderVerification() dialogOnResult suc:"  + suc + ",mobile:" + mobile);
                                EventReporter.report("Light_GAME", "slide_verification_code_result", "new_slide_verification_code_success", 0, actionCode);
                                // The resend uses the verifyScene from the response that asked for
                                // the captcha, not the captcha result. The phone is passed as
                                // null.
                                resendCode(null, response.data.verifyScene);
                            }
                        });
                    }

                }

                @Override
                public void onSuccess(ApiResponse<SendCodeData> response) {
                    Log.e("NormalLoginPresenter", "onSuccess: accountAPI.sendCode==");

                    view.hideLoading();
                    EventReporter.report("Light_GAME", "phone_send_message", "success", "phone_page", 0, retryCount);
                    // Defaults to 30 when the response or its data is missing; otherwise the
                    // server's retryTime replaces it.
                    int retryTime = 30;
                    if (response != null) {
                        BaseResponseData data = response.data;
                        if (data != null) {
                            retryTime = ((SendCodeData) data).retryTime;
                        }
                    }
                    FragmentFactory.Builder builder = FragmentFactory.create(SmsCodeFragment.class);
                    builder.put("mobile", phone.split("-")[1]);
                    builder.put("area", phone.split("-")[0]);
                    builder.put("retry_time", retryTime);
                    // Stored next to retry_time, so the receiving fragment gets both the moment of
                    // sending and the wait length.
                    builder.put("current_time", System.currentTimeMillis());
                    builder.put("index", 3);
                    builder.put("action_type", actionType);
                    view.onChildFragment(builder.build());
                    AppLogger.logSendCodeSuccess();
                }
            });
        }
    }
    /**
     * Maps actionType to the code used in captcha reports: switch gives 2, login 1, bind 3. A
     * null, empty or unknown value also gives 1.
     */
    int getActionCode() {
        if (!StringUtils.isEmpty(actionType)) {
            switch (actionType) {
                case "action_type_switch":
                    return 2;
                case "action_type_login":
                    return 1;
                case "action_type_bind":
                    return 3;
                default:
                    break;
            }
        }
        return 1;
    }
    /**
     * Returns null unless the response, its data and data.result all exist. Otherwise it reads
     * logid with optString, which does not throw when the field is missing.
     */
    String getLogId(ApiResponse<SendCodeData> response) {
        if (response == null || response.data == null || response.data.result == null) {
            return null;
        }
        return response.data.result.optString("logid");
    }
    /**
     * Sends nothing by itself: it reports the resend and hands the phone and verifyScene to the
     * view through onVerifyPassed.
     */
    protected void resendCode(String phone,int verifyScene){
        EventReporter.report("Light_GAME", "verification_code", "resend_sms_verification_code", "phone_page", 0, retryCount);
        view.onVerifyPassed(phone,verifyScene);
    }

    /**
     * Public and called from the constructor; calling it again replaces accountApi and sets up the
     * captcha verifier anew.
     */
    public void init() {
        accountApi = AccountApiFactory.create(context.getApplicationContext());
        initSliderCaptcha();
    }
    private void initSliderCaptcha() {
        // Any exception during setup is only logged, which leaves captchaManager null.
        try {
            Logger.debug("NormalLoginPresenter", "initSliderVerificationCodeSDK: getAppID ---" + AppConfig.getAppId());
            VerifyConfig.TuringConfigBuilder builder = new VerifyConfig.TuringConfigBuilder();
            builder.setAppId(AppConfig.getAppId()); //初始化aid
            builder.setDeviceId(AppConfig.getDeviceId()); //初始化did
            builder.setAppVersion("1.6.2"); //初始化版本号
            // The language comes from the configuration locale at the moment the presenter is
            // built.
            String language = context.getResources().getConfiguration().locale.getLanguage();
            builder.setLanguage(language); //初始化语言
            builder.setInstallId(AppConfig.getInstallId());
            builder.setRegion(VerifyConfig.TuringRegion.REGION_CHINA); //初始化区域
                builder.setAccountId(AppConfig.getAccountId()); //初始化帐号ID
                builder.setSession(AppConfig.getSession());

            VerifyConfig config = builder.build(this.context.getApplicationContext());
            // The same code 1105 is reported when sendCode asks for a captcha.
            config.setChallengeCode(1105);
            captchaManager = TuringVerifier.getInstance().init(config);
        }catch (Exception e){
            Log.e("BdTuringConfig", Log.getStackTraceString(e));
        }
    }


    public void logAccount(String msg){
        AppLogger.log("FenviFenLog", "fun_account 账号", msg);
    }
}

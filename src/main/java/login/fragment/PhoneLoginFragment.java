/*
 * Collects a phone number, checks that it is exactly 11 digits and asks accountApi to send an SMS
 * code. On success it pushes SmsCodeFragment with the number, a fixed +86 area, the retry delay,
 * the send time, index 3 and actionType. actionType comes from the arguments, so the same screen
 * serves both login and the bind flow started by BindAccountFragment. When the server asks for a
 * captcha, a slider check runs through turingService, and onVerifyPassed then sends the code
 * again. A format error shows through hasError, a red input frame, errorText and a smaller margin
 * above loginButton, and the next edit undoes all four.
 */
package login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.sdk.views.LGFormattedEditText;

import sdk.util.AuthCallback;
import sdk.util.ColorUtils;
import sdk.util.Logger;
import sdk.util.ResourceUtils;
import sdk.util.StringUtils;
import login.util.EventReporter;
import login.util.FragmentFactory;
import app.verify.VerifyListener;

import account.api.model.ApiResponse;
import account.mobile.callback.SendCodeCallback;
import account.mobile.data.SendCodeData;
import app.log.AppLogger;

import java.util.regex.Pattern;

/**
 * 手机号验证码登录
 */
@Deprecated
public class PhoneLoginFragment extends SendCodeFragment implements AuthCallback.Listener {
    private LGFormattedEditText phoneInput;
    private TextView loginButton;
    private TextView errorText;
    private ImageView clearButton;
    private LinearLayout loginLayout;
    /** 错误高亮提示 */
    private LinearLayout codeFrame;
    /**
     * True only between a failed format check in submitPhone and the next text edit; it tells the
     * watcher to restore the frame background and hide the error.
     */
    private boolean hasError;
    /**
     * Passed as the last argument of several report calls; starts at 1 and is replaced in onCreate
     * by getLoginMode().
     */
    private int reportIndex = 1;
    

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the layout listener added in onActivityCreated; the null check covers a view
        // that was never created.
        if (phoneInput != null) {
            phoneInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // Only looks up views here. Listeners and the starting button state are set in
        // onActivityCreated, which assumes every lookup succeeded.
        View v = inflater.inflate(ResourceUtils.getInstance()
                .getIdentifier("layout", "lg_fragment_login_by_sms_captcha"), container, false);
        phoneInput = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "tt_sms_login_phone_input"));
        loginLayout = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "ll_login"));
        codeFrame = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "code_frame"));
        clearButton = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_slice_iv"));
        loginButton = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "tt_sms_login_enter_btn"));
        errorText = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_phone_format_error"));
        return v;
    }

    @Override
    protected void onVerifyPassed(String verification, int captchaType) {
        // Runs after a passed slider check. Both parameters are ignored, and the code is resent to
        // whatever number is in the input at that moment.
        EventReporter.report("Light_GAME", "verification_code", "resend_sms_verification_code", "phone_page", 0, reportIndex);
        // 进行验证码操作
        if (null != phoneInput) {
            sendCode(phoneInput.getRealText());
            AppLogger.onResendCode();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers this fragment as a global layout listener; onDestroyView removes it.
        phoneInput.getViewTreeObserver().addOnGlobalLayoutListener(this);
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPhone();
                }
                // Returning false leaves the action unconsumed, so the IME still applies its
                // default handling after submitPhone.
                return false;
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Acts only on transitions. Typing into an empty field (clear hidden, button
                // disabled) shows clear and enables login; emptying the field (clear visible)
                // hides clear and disables login. Any further typing hits neither branch.
                if (editable.length() > 0 && clearButton.getVisibility() == View.GONE
                        && !loginButton.isEnabled()) {
                    clearButton.setVisibility(View.VISIBLE);
                    loginButton.setEnabled(true);
                } else if (editable.length() == 0 && clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.GONE);
                    loginButton.setEnabled(false);
                }
                // Any edit after a format error restores the normal frame and hides the message.
                if (hasError) {
                    hasError = false;
                    if (codeFrame != null) {
                        codeFrame.setBackground(getResources().getDrawable(ResourceUtils.getInstance().getIdentifier("drawable", "login_input_bg")));
                    }
                    hideError();
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPhone();
            }
        });

        // Sets the starting state of both buttons from the text already present, because the
        // watcher only reacts to later changes.
        if (!StringUtils.isEmpty(phoneInput.getRealText())) {
            loginButton.setEnabled(true);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            loginButton.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        }

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phoneInput != null) {
                    // setText("") also fires the watcher, which disables loginButton.
                    phoneInput.setText("");
                }
                if (clearButton != null) {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        showKeyboard();
    }

    
    @Override
    protected void onThemeChanged() {

    }

    
    private void showKeyboard() {
        // Focus comes first so the soft input has a focused view to attach to; if the input method
        // service is unavailable, nothing happens.
        phoneInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) phoneInput.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.showSoftInput(phoneInput, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("sms login");
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, actionType keeps its inherited value; the bind flow passes
            // action_type_bind here.
            actionType = bundle.getString("action_type", "action_type_login");
        }
        // reportIndex is replaced before the window_show event, so that event already carries the
        // login mode.
        reportIndex = getLoginMode();
        EventReporter.report("Light_GAME", "window_show", "phone_login", 0, reportIndex);
    }

    

    @Override
    public boolean onBackPressed() {
        return false;
    }

    
    private void hideError() {
        // Acts only while the error is visible: it clears the text and moves loginButton back to
        // an 18dp top margin.
        if (errorText != null && errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
            errorText.setText("");
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) loginButton.getLayoutParams();
            lp.setMargins(0, ColorUtils.dpToPx(getActivity(), 18f), 0, 0);
            loginButton.setLayoutParams(lp);
        }
    }


    
    private void submitPhone() {
        // Hiding first matters because showError only acts on a hidden error view; without it, a
        // second bad submit could not show a fresh message.
        hideError();
        if (phoneInput == null) {
            return;
        }
        String phone = phoneInput.getRealText();

        // For example, "12345678901" passes, while a 10-digit or spaced entry sets hasError and
        // shows the format message.
        if (!isValidPhone(phone)) {
            // 格式错误
            hasError = true;
            if (codeFrame != null) {
                codeFrame.setBackground(getResources().getDrawable(ResourceUtils.getInstance().getIdentifier("drawable", "lg_login_input_phone_err")));
            }
            showError("手机号格式错误，重新输入");
        } else {
            // The loading dialog shown here is dismissed in each sendCode callback.
            showLoadingDialog();
            phoneInput.clearFocus();

            EventReporter.report("Light_GAME", "click_button", "phone_next_step",
                    0, reportIndex);
            sendCode(phone);
            AppLogger.onPhoneNextStep();
        }
    }

    
    private void showError(String message) {
        // Acts only while the error view is hidden. An empty message keeps the existing text, and
        // loginButton's top margin shrinks to 8dp.
        if (errorText != null && errorText.getVisibility() == View.GONE) {
            errorText.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(message)) {
                errorText.setText(message);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) loginButton.getLayoutParams();
            lp.setMargins(0, ColorUtils.dpToPx(getActivity(), 8f), 0, 0);
            loginButton.setLayoutParams(lp);
        }
    }

    
    /**
     * Accepts exactly 11 ASCII digits and nothing else; a null phone throws inside the try and is
     * reported as invalid.
     */
    private boolean isValidPhone(String phone) {
        boolean isValid = false;
        try {
            String pattern = "^[0-9]{11}$";
            isValid = Pattern.compile(pattern).matcher(phone).matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Sends the SMS code to phone and, on success, opens SmsCodeFragment. Nothing is sent when
     * accountApi is null.
     */
    void sendCode(String phone) {
        if(Logger.isDebug()){
            Log.e("LoginBySmsCodeFragment", "sendCode: mobile--->" + phone);
        }
        if (accountApi != null) {
            // The null and 24 arguments are passed through unchanged; results come back through
            // the callback methods below.
            accountApi.sendCode(phone, null, 24, new SendCodeCallback() {
                @Override
                public void onError(ApiResponse<SendCodeData> response, int errorCode) {
                    // The response may be null here, so both the log line and the message lookup
                    // below check it.
                    Log.e("LoginBySmsCodeFragment", "onError: accountAPI.sendCode error =" + errorCode + " msg =" + (response != null ? response.errorMsg : null));
                    dismissLoadingDialog();
                    EventReporter.report("Light_GAME", getFailEventName(), "APP_CLOUD_MOBILE",
                            "manual", errorCode, 3L, extractLogId(response));
                    // A message is shown only when the response carries data. Slider-related sub
                    // codes go through getErrorMessage and the local showError; all other codes go
                    // through the inherited two-argument showError.
                    if (response != null && response.data != null) {
                        String errorMessage = response.data.errorMsg;
                        int subErrorCode = response.data.errorCode;
                        if(isSliderErrorCode(subErrorCode)) {
                            showError(getErrorMessage(subErrorCode,errorMessage));
                        } else {
                            showError(subErrorCode, errorMessage);
                        }
                    }
                }

                @Override
                public void onNeedSecureCaptcha(ApiResponse<SendCodeData> needSecureCaptcha) {
                    Log.e("LoginBySmsCodeFragment", "onNeedSecureCaptcha: accountAPI.sendCode needSecureCaptcha==" + needSecureCaptcha.captcha);
                    dismissLoadingDialog();
                    // Reported as a failure with the fixed code 1105 before the slider starts.
                    EventReporter.report("Light_GAME", getFailEventName(), "APP_CLOUD_MOBILE",
                            "manual", 1105, 3L, extractLogId(needSecureCaptcha));
                    // Captured as a final local so the anonymous listener below can use it.
                    final int loginMode = getLoginMode();
                    if (turingService != null) {
                        // 调起滑块
                        turingService.verify(getActivity(), 2, new VerifyListener() {
                            @Override
                            public void onError(int errorCode) {
                                EventReporter.report("Light_GAME", "slide_verification_code_result", "slide_verification_code_fail", errorCode, loginMode);
                                logDebug("showSliderVerification() dialogOnError error:" + errorCode);
                            }

                            @Override
                            public void onResult(int code, String ticket, String mobile) {
                                logDebug("showSliderVerification() dialogOnResult suc:" + code + ",mobile:" + mobile);
                                EventReporter.report("Light_GAME","slide_verification_code_result", "slide_verification_code_success", 0, loginMode);
                                // A passed slider check resends the code through onVerifyPassed; a
                                // failed one only reports and logs.
                                onVerifyPassed(null, needSecureCaptcha.data.verifyScene);
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(ApiResponse<SendCodeData> response) {
                    Log.e("LoginBySmsCodeFragment", "onSuccess: accountAPI.sendCode==");
                    dismissLoadingDialog();
                    EventReporter.report("Light_GAME", "send_message", "success",
                            "phone_page", 0, reportIndex);
                    // Defaults to 30 when the response or its data is missing; otherwise the
                    // server value is used, even if it is zero.
                    int retryTime = 30;
                    if (response != null && response.data != null) {
                        retryTime = response.data.retryTime;
                    }

                    FragmentFactory.Builder builder = FragmentFactory.create(SmsCodeFragment.class);
                    builder.put("mobile", phone);
                    builder.put("area", "+86");
                    builder.put("retry_time", retryTime);
                    // The send time travels to SmsCodeFragment together with retry_time.
                    builder.put("current_time", System.currentTimeMillis());
                    builder.put("index", 3);
                    builder.put("action_type", actionType);
                    pushFragment(builder.build());
                    AppLogger.onSendCodeSuccess();
                }
            });
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Moves the cursor to the end of the restored text.
        phoneInput.setSelection(phoneInput.getText().length());
    }

    @Override
    protected ViewGroup getKeyboardTarget() {
        return loginLayout;
    }

    @Override
    protected void onBackClicked() {
        // Reports the back click after the inherited handling has run.
        super.onBackClicked();
        EventReporter.report("Light_GAME", "click_button", "phone_back_button", 0, reportIndex);
    }
}

/*
 * Collects a name and an ID card number, checks the card format locally, and submits both for
 * real-name verification as either a device or a logged-in account. It then closes or redirects
 * the hosting activity based on the reply. onCreate reads the arguments and picks the mode:
 * accountUser is loaded only outside sandbox mode, and device mode applies whenever it is null.
 * Text watchers keep nameEmpty and cardInvalid current and gate the submit control. A submit click
 * posts what 3 to the AuthHandler, and handleMessage also receives what 10 and 11 carrying login
 * or status objects. A verification that is not an adult real-name pass leads to an anti-addiction
 * status request, whose reply is resolved in handleAntiAddiInfo; cancel and failure paths go
 * through finishWithCode.
 */
package login.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.login.data.AppData;
import app.http.ApiResult;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.LoginResultParser;
import com.ss.union.sdk.views.LGFormattedEditText;
import common.config.AppConfig;
import account.antiaddiction.AntiAddictionApi;
import account.antiaddiction.BaseAntiAddiction;
import account.antiaddiction.RealNameManager;
import f.g.b.f.d.model.AccountStatusInfo;
import f.g.b.f.d.model.BasicLoginInfo;
import f.g.b.f.d.model.LoginInfo;
import f.g.b.f.d.model.TokenLoginInfo;
import f.g.b.f.d.tracking.AntiAddictionLogger;
import f.g.b.f.d.userinfo.PlayTimeInfo;
import f.g.b.f.d.userinfo.RealNameInfo;
import sdk.util.AuthCallback;
import sdk.util.AuthHandler;
import sdk.util.Logger;
import sdk.util.ResourceUtils;
import sdk.util.StringUtils;
import ads.sdk.AntiAddictionConfig;
import ads.sdk.GameSdk;
import sdk.api.ApiException;
import login.request.ApiRequest;
import login.listener.StateListener;

/**
 * Implements AuthCallback.Listener so the AuthHandler built in initState can deliver both the
 * local submit message and the API replies to handleMessage.
 */
public class RealNameAuthFragment extends BaseMobileFragment implements AuthCallback.Listener {

    /**
     * Cached from getArguments in initState; it stays null when newInstance was given null, so
     * every reader checks it first.
     */
    private Bundle arguments;
    /**
     * The current user, loaded only outside sandbox mode. A null value means device mode. After
     * verification its realNameValid and isAdult fields are updated in place and pushed to
     * AppData.
     */
    private LoginResultParser accountUser;
    /**
     * Loaded in sandbox mode and replaced by updateDeviceRealNameInfo after a device-path success.
     * The device branch of handleAntiAddiInfo reads it.
     */
    private RealNameInfo deviceInfo;
    /**
     * The view fields are bound in onCreateView through ResourceUtils lookups by resource name
     * rather than generated ids.
     */
    LinearLayout llRoot;
    ImageView closeBtn;
    ImageView nameDelIv;
    ImageView cardDelIv;
    EditText nameEdit;
    LGFormattedEditText cardEdit;
    TextView cardErrorTv;
    TextView nameErrorTv;
    TextView msgTv;
    TextView nextBtn;
    ProgressBar loadingBar;
    FrameLayout submitLayout;
    private static final String TAG = "RealNameAuthFragment";
    /**
     * When true, finishWithCode and onAuthFinished set RESULT_OK on the activity with an intent of
     * result extras.
     */
    private boolean fromLogin;
    /**
     * Selects the message text, the tag sent with every report, and the route taken after success
     * or close. The values handled are 100 to 108; it stays 0 without arguments.
     */
    private int realNameType;
    /**
     * Created in initState. It carries the submit click (what 3) and the API replies (what 10 and
     * 11).
     */
    private AuthHandler handler;
    /**
     * Both flags start true so submit stays disabled until the user has typed a name and the card
     * has been checked valid.
     */
    boolean nameEmpty = true;
    boolean cardInvalid = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the returned view is attached by the fragment
        // framework.
        View view = inflater.inflate(ResourceUtils.getInstance().getId("layout", "lg_real_name_authentication"), container, false);
        llRoot = view.findViewById(ResourceUtils.getInstance().getId("id", "lg_rl_ll"));
        closeBtn = view.findViewById(ResourceUtils.getInstance().getId("id", "lg_rl_close"));
        nameDelIv = view.findViewById(ResourceUtils.getInstance().getId("id", "lg_name_del_iv"));
        cardDelIv = view.findViewById(ResourceUtils.getInstance().getId("id", "lg_card_del_iv"));
        nameEdit = view.findViewById(ResourceUtils.getInstance().getId("id", "lg_rl_name_et"));
        cardEdit = view.findViewById(ResourceUtils.getInstance().getId("id", "lg_rl_card_et"));
        cardErrorTv = view.findViewById(ResourceUtils.getInstance().getId("id", "lg_card_error_tv"));
        nameErrorTv = view.findViewById(ResourceUtils.getInstance().getId("id", "lg_name_error_tv"));
        nextBtn = view.findViewById(ResourceUtils.getInstance().getId("id", "lg_rl_next"));
        loadingBar = view.findViewById(ResourceUtils.getInstance().getId("id", "lg_rl_loading"));
        submitLayout = view.findViewById(ResourceUtils.getInstance().getId("id", "lg_submit_fl"));
        msgTv = view.findViewById(ResourceUtils.getInstance().getId("id", "real_name_msg_tv"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clearing the text triggers the matching watcher, which hides this icon and updates the
        // empty or invalid flag.
        nameDelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameEdit != null) {
                    nameEdit.setText("");
                }

            }
        });
        cardDelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardEdit != null) {
                    cardEdit.setText("");
                }

            }
        });
        // Runs once before the watchers are attached, so submit starts disabled from the initial
        // flag values.
        updateSubmitState();
        cardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocus) {
                if (isFocus) {
                    // Focusing the card field clears any shown error; the card stays as valid
                    // as its text.
                    setCardError(2, null);
                }

            }
        });
        cardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e(TAG, "afterTextChanged: ");
                // The real text is what gets validated here and submitted in handleMessage.
                String idCard = cardEdit.getRealText();
                if (!TextUtils.isEmpty(idCard)) {
                    int length = idCard.length();
                    // Only lengths 15 and 18 are checked against the format, and lengths over 18
                    // are flagged. Lengths 1 to 14, 16 and 17 mark the card invalid but keep
                    // whatever error text the field already shows.
                    if (length > 0) {
                        // Set true first; only the valid 15- or 18-character branch clears it. For
                        // example, 17 digits followed by a lowercase x passes isValidIdCard and
                        // clears the error, while 16 digits leaves the card invalid with no new
                        // message.
                        cardInvalid = true;
                        if (length >= 15) {
                            if (length != 15 && length != 18) {
                                if (length > 18) {
                                    setCardError(1, "身份证长度不能超过18位！");
                                }
                            } else if (isValidIdCard(idCard)) {
                                setCardError(2, null);
                                cardInvalid = false;
                            } else {
                                setCardError(1, "填写格式不正确");
                            }
                        }

                        // The delete icon shows once there is text.
                        if (cardDelIv != null && cardDelIv.getVisibility() == View.GONE) {
                            cardDelIv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // An empty text clears the error and hides the icon.
                    setCardError(2, null);
                    if (cardDelIv != null && cardDelIv.getVisibility() == View.VISIBLE) {
                        cardDelIv.setVisibility(View.GONE);
                    }
                }

                // Runs after the flags change, so the submit state always reflects the latest card
                // check.
                updateSubmitState();
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is checked here, so a name of just spaces still counts as typed.
                if (s != null && s.length() > 0) {
                    if (nameDelIv != null && nameDelIv.getVisibility() == View.GONE) {
                        nameDelIv.setVisibility(View.VISIBLE);
                    }

                    nameEmpty = false;
                } else {
                    if (nameDelIv != null && nameDelIv.getVisibility() == View.VISIBLE) {
                        nameDelIv.setVisibility(View.GONE);
                    }

                    nameEmpty = true;
                }

                updateSubmitState();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishWithCode may finish the activity, but the close report on the next line
                // still runs after it returns.
                RealNameAuthFragment.this.finishWithCode(-1004);
                AntiAddictionLogger.reportCloseRealNameClick(realNameType);
            }
        });
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is routed through handleMessage instead of calling the submit code
                // directly, so submits and API replies share one dispatch switch.
                handler.sendEmptyMessage(3);
            }
        });
        // Visibility is decided once here; later changes to the config or arguments do not update
        // it.
        closeBtn.setVisibility(shouldShowClose() ? View.VISIBLE : View.GONE);
        updateMsgText();
        AntiAddictionLogger.reportRealNameWindowShow(realNameType);
    }

    /**
     * Types outside the listed cases, including 0 when there are no arguments, leave the layout's
     * default message text unchanged.
     */
    private void updateMsgText() {
        int type = realNameType;
        if (type == 102) {
            msgTv.setText(ResourceUtils.getInstance().getId("string", "lg_tt_ss_real_name_msg_visitor"));
        } else if (type == 100 || type == 101) {
            msgTv.setText(ResourceUtils.getInstance().getId("string", "lg_tt_ss_real_name_after_login"));
        } else if (type == 103) {
            msgTv.setText(ResourceUtils.getInstance().getId("string", "lg_tt_ss_real_name_msg_create_visitor_fail"));
        } else if (type == 104) {
            msgTv.setText(ResourceUtils.getInstance().getId("string", "lg_tt_ss_real_name_msg_visitor_anti_addi"));
        } else if (type == 105 || type == 106 || type == 107) {
            msgTv.setText(ResourceUtils.getInstance().getId("string", "lg_tt_ss_real_name_msg_teenager_anti_add"));
        } else if (type == 108) {
            msgTv.setText(ResourceUtils.getInstance().getId("string", "lg_tt_ss_real_name_msg_outer"));
        }
    }

    /**
     * Submit is enabled only when both fields are non-empty, a name is typed and the card's text
     * has been checked valid. If submitLayout is null neither control changes.
     */
    private void updateSubmitState() {
        // The card check here uses the formatted display text, while validation and submission use
        // getRealText.
        if (!TextUtils.isEmpty(nameEdit.getText().toString()) && !TextUtils.isEmpty(cardEdit.getText().toString()) && !nameEmpty && !cardInvalid) {
            if (submitLayout == null) {
                return;
            }

            submitLayout.setEnabled(true);
            nextBtn.setEnabled(true);
        } else {
            if (submitLayout == null) {
                return;
            }

            submitLayout.setEnabled(false);
            nextBtn.setEnabled(false);
        }

    }

    /**
     * With null args, no arguments are set, so initState leaves realNameType at 0 and fromLogin
     * false.
     */
    public static RealNameAuthFragment newInstance(Bundle args) {
        RealNameAuthFragment fragment = new RealNameAuthFragment();
        if (args != null) {
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    protected ViewGroup getKeyboardTarget() {
        // The root layout is handed to the base class as the keyboard target.
        return llRoot;
    }

    @Override
    protected void onThemeChanged() {
    }

    protected void showPopup(String method, int popupMode) {
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    protected void onBackClicked() {
        super.onBackClicked();
    }

    /**
     * Sends DEVICE identity unless AppData's current user is an account login, which adds its
     * token and userId. The reply comes back as what 10, handled by onAccountAntiInfo, or what 11,
     * handled by onAntiInfoReceived. This uses AppData's current user, not the accountUser field.
     */
    protected void requestAntiAddictionInfo() {
        Logger.debug(TAG, "getAntiAddictionInfo()");
        AccountStatusInfo info = new AccountStatusInfo();
        LoginResultParser currentUser = AppData.getInstance().getCurrentUser();
        AccountStatusInfo.IdentityType identityType = AccountStatusInfo.IdentityType.DEVICE;
        if (currentUser != null && currentUser.isAccountLogin) {
            identityType = AccountStatusInfo.IdentityType.ACCOUNT;
            info.token = currentUser.token;
            info.userId = currentUser.userId;
        }

        info.identityType = identityType;
        (new AntiAddictionApi(getActivity())).requestAntiAddictionInfo(this.handler, info);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handleMessage(Message msg) {
        // Replies can arrive after the fragment is detached; every branch below needs the activity
        // or its views.
        if (getActivity() == null) {
            return;
        }
        int what = msg.what;
        // The dispatch is nested: what 3 is the local submit, what 10 carries a successful result,
        // and what 11 carries a failure.
        if (what != 3) {
            if (what != 10) {
                if (what == 11) {
                    if (msg.obj instanceof BasicLoginInfo || msg.obj instanceof TokenLoginInfo) {
                        ApiResult result = (LoginInfo) msg.obj;
                        onSubmitFail(result.code, result.message);
                    } else if (msg.obj instanceof AccountStatusInfo) {
                        onAntiInfoReceived((AccountStatusInfo) msg.obj);
                    }
                }
            } else if (msg.obj instanceof LoginInfo) {
                // Restores the button hidden at submit before the result is processed.
                loadingBar.setVisibility(View.GONE);
                nextBtn.setVisibility(View.VISIBLE);
                LoginInfo loginInfo = (LoginInfo) msg.obj;
                // A BasicLoginInfo reply comes from the device path and is saved as local device
                // info. A TokenLoginInfo reply updates the account user and persists it through
                // AppData.
                if (msg.obj instanceof BasicLoginInfo) {
                    updateDeviceRealNameInfo(loginInfo.isRealName, loginInfo.isAdult);
                } else if (msg.obj instanceof TokenLoginInfo) {
                    accountUser.realNameValid = loginInfo.isRealName;
                    accountUser.isAdult = loginInfo.isAdult;
                    AppData.getInstance().updateUser(accountUser, true);
                }
                onAuthFinished(loginInfo.isRealName, loginInfo.isAdult);
            } else if (msg.obj instanceof AccountStatusInfo) {
                onAccountAntiInfo((AccountStatusInfo) msg.obj);
            }
        } else {
            // Swaps the button for the progress bar. Only a what 10 or 11 reply carrying a login
            // object swaps them back.
            loadingBar.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.GONE);
            hideKeyboard(getActivity());
            String userName = nameEdit.getText().toString();
            // The unformatted card text is sent, matching what the card watcher validated.
            String idCard = cardEdit.getRealText();
            // Device mode uses requestIdentifyToken with BasicLoginInfo; account mode uses
            // requestIdentifyCheck with TokenLoginInfo.
            if (isDeviceMode()) {
                deviceRealNameAuth(idCard, userName);
            } else {
                accountRealNameAuth(idCard, userName);
            }

            AntiAddictionLogger.reportSubmitRealNameClick(realNameType);
        }

    }

    /**
     * ctx only supplies the input service. The window token always comes from getActivity(), which
     * must be non-null.
     */
    public void hideKeyboard(Context ctx) {
        // Skips hiding when the input method service is unavailable.
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs from onCreate, before the view is built, so realNameType and the handler exist when
     * listeners are set up. realNameType defaults to 100 when the key is missing and stays 0 when
     * there are no arguments.
     */
    private void initState() {
        // The try covers argument and preference reads. On an exception the fields keep their
        // defaults, but the mode and handler below are still set up.
        try {
            arguments = getArguments();
            if (arguments != null) {
                fromLogin = arguments.getBoolean("from_login");
                realNameType = arguments.getInt("real_name_type", 100);
            }

            // preferences is inherited and filled only when the base class has not already set it.
            if (preferences == null) {
                preferences = GameSdk.getInstance().getPrefs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sandbox mode leaves accountUser null, forcing device mode. Outside it, deviceInfo stays
        // null until a device-path verification saves a new record.
        if (AppData.getInstance().isSandboxMode()) {
            deviceInfo = RealNameManager.getInstance().getLocalRealNameInfo();
        } else {
            accountUser = AppData.getInstance().getCurrentUser();
        }

        // Created last, after the mode fields it later depends on are set.
        handler = new AuthHandler(this);
    }

    private boolean isDeviceMode() {
        // The mode is decided only by whether accountUser was loaded, not by re-checking sandbox
        // mode.
        return accountUser == null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initState runs after super.onCreate so the arguments are available and before
        // onCreateView builds the views.
        initState();
    }

    // The close button is shown when the caller asked for it or the current mode's config enables it.
    private boolean shouldShowClose() {
        boolean closeBtnStatus;
        if (AppData.getInstance().isSandboxMode()) {
            closeBtnStatus = AntiAddictionConfig.getInstance().showDeviceCloseButton();
        } else {
            closeBtnStatus = AntiAddictionConfig.getInstance().showAccountCloseButton();
        }

        // Without arguments only the config decides.
        return (arguments != null && arguments.getBoolean("can_not_closed")) || closeBtnStatus;
    }

    /**
     * The device path sends only the card and name; the server reply arrives as a BasicLoginInfo
     * in handleMessage.
     */
    private void deviceRealNameAuth(String cardId, String name) {
        Logger.debug(TAG, "deviceRealNameAuth()");
        BasicLoginInfo info = new BasicLoginInfo();
        info.identifyCode = cardId;
        info.identifyName = name;
        (new AntiAddictionApi(getContext())).requestIdentifyToken(this.handler, info);
    }

    /**
     * Reached only when accountUser is non-null, because handleMessage checks isDeviceMode first.
     */
    private void accountRealNameAuth(String cardId, String name) {
        Logger.debug(TAG, "accountRealNameAuth()");
        TokenLoginInfo info = new TokenLoginInfo();
        info.userId = accountUser.userId;
        info.token = accountUser.token;
        info.identifyCode = cardId;
        info.identifyName = name;
        (new AntiAddictionApi(getContext())).requestIdentifyCheck(this.handler, info);
    }

    /**
     * The success report is sent before the activity check, so it is logged even when the screen
     * is already gone. Results for fromLogin use Activity.RESULT_OK.
     */
    private void onAuthFinished(boolean isRealName, boolean isAdult) {
        AntiAddictionLogger.reportRealNameResult(true, realNameType, 0);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        // The defaults "login" and 0 are used when the caller did not pass those keys.
        if (fromLogin) {
            if (arguments != null) {
                intent.putExtra("result_code", arguments.getString("result_code", "login"));
                intent.putExtra("error_code", arguments.getInt("error_code", 0));
                intent.putExtra("error_msg", arguments.getString("error_msg", "成功"));
            }

            // The user sent back carries the just-verified flags. In device mode no user extra is
            // added.
            if (accountUser != null) {
                accountUser.realNameValid = isRealName;
                accountUser.isAdult = isAdult;
                intent.putExtra("user", accountUser);
            }

            activity.setResult(Activity.RESULT_OK, intent);
        }

        // A verified adult clears RealNameManager's state before the routing below.
        if (isRealName && isAdult) {
            RealNameManager.getInstance().reset();
        }

        // Type 108 always notifies its state listener once, clears it, and closes, whatever the
        // verification result.
        if (realNameType == 108) {
            StateListener callback = RealNameManager.getInstance().getStateListener();
            if (callback != null) {
                callback.onStateChanged(isAdult, isRealName);
            }

            RealNameManager.getInstance().setStateListener(null);
            closeActivity(activity);
        } else if (isRealName && isAdult) {
            closeActivity(activity);
        } else {
            // Not verified or not adult: the result is saved and the anti-addiction status is
            // fetched again. Its reply, through handleMessage, decides whether to close.
            if (accountUser != null) {
                accountUser.realNameValid = isRealName;
                accountUser.isAdult = isAdult;
                AppData.getInstance().updateUser(accountUser, true);
                // A guest account also records the result as local device info.
                if (ApiRequest.LoginType.LOGIN_TYPE_GUEST.getValue().equals(accountUser.loginType)) {
                    updateDeviceRealNameInfo(isRealName, isAdult);
                }

                Logger.debug(TAG, "realname fragment -> handleAccountAntiAddi()");
            }

            requestAntiAddictionInfo();
        }
    }

    private void closeActivity(Activity activity) {
        activity.finish();
    }

    /**
     * Uses the fresh server values for the limit flag, remaining time and holiday flag.
     */
    private void onAccountAntiInfo(AccountStatusInfo info) {
        handleAntiAddiInfo(info.hasTimeLimit(), info.timestamp, info.remainingTime, info.isHoliday);
    }

    /**
     * Only the timestamp comes from the server object; the limit, remaining time and holiday
     * values come from the cached PlayTimeInfo.
     */
    private void onAntiInfoReceived(AccountStatusInfo status) {
        PlayTimeInfo info = RealNameManager.getInstance().getAntiAddiInfo();
        handleAntiAddiInfo(info.hasTimeLimit(), status.timestamp, info.remainingTime, info.isHoliday);
    }

    /**
     * With no limit, state is reset and the activity closes. With time left both in the allowance
     * and before the cutoff, play continues and the activity closes. Otherwise, a reached cutoff
     * opens screen 201 or 202 by real-name status, and a minor opens 203 or 204 by holiday. An
     * adult with zero allowance but time before the cutoff falls through and closes.
     */
    private void handleAntiAddiInfo(boolean antiEnable, long now, long remainDuration, boolean isHoliday) {
        if (!antiEnable) {
            Logger.debug(TAG, "handleAntiAddiInfo() antiEnable：" + antiEnable);
            RealNameManager.getInstance().reset();
        } else {
            // now arrives in seconds and is multiplied by 1000 into milliseconds; for example,
            // 1700000000 becomes 1700000000000.
            long remain22Point = BaseAntiAddiction.getRemainTimeTill22Point(now * 1000L);
            // Time remains both in the allowance and before the cutoff, so play may go on. The
            // device path reports its stored result and the account path re-checks the account.
            if (remainDuration != 0L && remain22Point != 0L) {
                if (accountUser == null) {
                    RealNameManager.getInstance().notifyRealNameResult(deviceInfo.isRealNameValid, deviceInfo.isAdult);
                } else {
                    RealNameManager.getInstance().handleAccountAntiAddi();
                }
            } else if (accountUser == null) {
                if (remain22Point == 0L) {
                    MobileActivity.startWithType(getActivity(), deviceInfo.isRealNameValid ? 201 : 202);
                    return;
                }

                if (!deviceInfo.isAdult) {
                    MobileActivity.startWithType(getActivity(), isHoliday ? 203 : 204);
                    return;
                }
            } else {
                if (remain22Point == 0L) {
                    MobileActivity.startWithType(getActivity(), accountUser.realNameValid ? 201 : 202);
                    return;
                }

                if (!accountUser.isAdult) {
                    MobileActivity.startWithType(getActivity(), isHoliday ? 203 : 204);
                    return;
                }
            }
        }

        // Reached by the no-limit path, the time-remaining path and the adult-with-no-allowance
        // fall-through; each screen-opening branch returns before it.
        closeActivity(getActivity());
    }

    /**
     * Maps known result codes to user-facing text. Any other code, including 41000, gets the
     * default server-error text.
     */
    public static String getErrorMessage(int code) {
        switch(code) {
            case -1004:
                return "取消实名认证";
            case 4:
                return "参数错误";
            case 10002:
                return "自动登录token不合法";
            case 40000:
                return "不能对游客账号进行实名";
            case 40001:
                return "该账号已经完成实名认证";
            case 40002:
                return "身份证号不合法";
            case 40003:
                return "实名认证失败";
            default:
                return "服务器出错,请稍后重试";
        }
    }

    /**
     * The error view is made visible on every failure. Code 40001 leaves through finishWithCode,
     * codes 40002, 40003 and 41000 show the server's message, and other codes keep whatever error
     * text was already set.
     */
    private void onSubmitFail(int code, String errMsg) {
        AntiAddictionLogger.reportRealNameResult(false, realNameType, code);
        loadingBar.setVisibility(View.GONE);
        cardErrorTv.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.VISIBLE);
        if (code == 40001) {
            finishWithCode(code);
        } else if (code == 40002 || code == 40003 || code == 41000) {
            cardErrorTv.setText(errMsg);
        }

        Log.d(TAG, "submit fail: error_code =" + code);
    }

    // Checks the 15-digit or 18-character ID card number format.
    public static boolean isValidIdCard(String idNumber) {
        // Matches 15 digits, or 17 digits followed by a digit or X. The toUpperCase call lets a
        // lowercase x pass. Only the shape is checked, not dates or check digits.
        return idNumber.toUpperCase().matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
    }

    /**
     * Shared exit for cancel (-1004) and the already-verified code. It does nothing if the
     * fragment is detached.
     */
    private void finishWithCode(int code) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        // Unlike onAuthFinished, the user comes from the arguments and no error_msg extra is
        // added.
        if (fromLogin) {
            if (arguments != null) {
                intent.putExtra("result_code", arguments.getString("result_code", "login"));
                intent.putExtra("error_code", arguments.getInt("error_code", 0));
                intent.putExtra("user", (Parcelable) arguments.getParcelable("user"));
            }

            activity.setResult(Activity.RESULT_OK, intent);
        }

        // The type 108 listener receives an ApiException built from the code and getErrorMessage,
        // then it is cleared.
        if (realNameType == 108) {
            StateListener callback = RealNameManager.getInstance().getStateListener();
            if (callback != null) {
                callback.onLoginResult(new ApiException(code, getErrorMessage(code)));
            }

            RealNameManager.getInstance().setStateListener(null);
            closeActivity(activity);
        } else if (realNameType == 103) {
            intent.putExtra("error_code", 50000);
            activity.setResult(Activity.RESULT_OK, intent);
            MobileActivity.startWithType(getActivity(), 205);
        } else {
            // Device mode: when skipping is allowed, a not-verified, not-adult result is reported
            // and the activity closes. Otherwise types 105 and 107 go to the limit handler and
            // return, passing true only for 107, and any other type just closes.
            if (accountUser == null) {
                Logger.debug(TAG, "realname fragment -> handleDeviceAntiAddi()");
                if (AntiAddictionConfig.getInstance().allowDeviceSkip()) {
                    Logger.debug(TAG, "handleDeviceAntiAddi()");
                    RealNameManager.getInstance().notifyRealNameResult(false, false);
                } else if (realNameType == 105 || realNameType == 107) {
                    RealNameManager.getInstance().getAntiAddictionHandler().onAntiAddictionLimit(getActivity(), realNameType == 107, false);
                    return;
                }
            } else {
                // Account mode: when skipping is allowed, the account is re-checked and the
                // activity closes. Otherwise types 104 to 107 open their screens and return, and
                // any other type closes.
                Logger.debug(TAG, "realname fragment -> handleAccountAntiAddi()");
                if (AntiAddictionConfig.getInstance().allowAccountSkip()) {
                    RealNameManager.getInstance().handleAccountAntiAddi();
                } else if (realNameType == 104) {
                    MobileActivity.startWithType(getActivity(), 206);
                    return;
                } else if (realNameType == 105) {
                    PlayTimeInfo antiAddiInfo = RealNameManager.getInstance().getAntiAddiInfo();
                    MobileActivity.startWithType(getActivity(), antiAddiInfo.isHoliday ? 203 : 204);
                    return;
                } else if (realNameType == 107) {
                    MobileActivity.startWithType(getActivity(), 202);
                    return;
                } else if (realNameType == 106) {
                    MobileActivity.startWithType(getActivity(), 201);
                    return;
                }
            }

            closeActivity(activity);
        }
    }

    /**
     * Type 1 shows an error and marks the card invalid. Type 2 clears the error and leaves the
     * card's validity to its text, and any other type does nothing. An empty message still marks the card invalid but leaves the
     * error text as it was.
     */
    private void setCardError(int errorType, String errMsg) {
        // Both views must exist; before onCreateView binds them, the call is a no-op.
        if (cardEdit != null && cardErrorTv != null) {
            if (errorType != 1) {
                if (errorType != 2) {
                    return;
                }

                if (cardErrorTv.getVisibility() == View.VISIBLE) {
                    cardErrorTv.setVisibility(View.GONE);
                }

                cardEdit.setBackgroundResource(ResourceUtils.getInstance().getId("drawable", "selector_real_name_input"));
            } else {
                if (!StringUtils.isEmpty(errMsg)) {
                    cardErrorTv.setVisibility(View.VISIBLE);
                    cardErrorTv.setText(errMsg);
                }

                cardEdit.setBackgroundResource(ResourceUtils.getInstance().getId("drawable", "lg_rl_input_error"));
                cardInvalid = true;
            }
        }

    }

    /**
     * Builds a new record with the current device id and the given flags, saves it through
     * RealNameManager, and replaces deviceInfo, so later device-path checks in handleAntiAddiInfo
     * read this result.
     */
    private void updateDeviceRealNameInfo(boolean isRealName, boolean isAdult) {
        deviceInfo = new RealNameInfo();
        deviceInfo.deviceId = AppConfig.getDeviceId();
        deviceInfo.isRealNameValid = isRealName;
        deviceInfo.isAdult = isAdult;
        Logger.debug(TAG, "updateDeviceRealNameInfo() " + deviceInfo.toJson().toString());
        RealNameManager.getInstance().saveRealNameInfo(deviceInfo);
    }
}

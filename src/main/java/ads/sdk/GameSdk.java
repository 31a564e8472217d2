/*
 * GameSdk is the singleton entry point a game calls for login, account switch and bind, payment,
 * real-name checks, video sharing and MV publishing, plus the startup fetches of config,
 * announcements and cross-promotion. Each public flow saves the calling Activity in activityRef
 * and a callback in a field, then starts an SDK Activity or a network request. Results come back
 * in two ways: the game forwards Activity results to handleActivityResult, which routes on the
 * result_code extra, and network and login results arrive as messages on the AuthHandler, which
 * handleMessage switches on. Most callbacks are cleared once delivered. Login needs onChanged to
 * have run once first: until then, login only stores its arguments, and onChanged's queued login
 * attempt picks them up.
 */
package ads.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.activity.VideoPreviewActivity;
import com.ss.union.login.sdk.model.Announce;
import com.ss.union.login.sdk.model.LoginInfo;
import com.ss.union.login.sdk.model.LoginResultParser;
import com.ss.union.sdk.views.WelcomeTips;

import app.login.data.AppData;
import app.login.data.BaseAdsSdk;
import app.log.AppLogger;
import app.effect.loader.ResourceDirs;
import app.effect.loader.MvEditor;
import gamecore.common.sdk.base.media.device.DeviceInfo;
import app.gamelog.db.LogDatabase;

import common.config.AppConfig;
import sdk.api.ApiException;
import sdk.api.ApiUrls;
import login.listener.StateListener;
import login.listener.ProfileListener;
import login.listener.AccountListener;
import login.listener.ErrorListener;
import login.listener.FailureListener;
import login.listener.UserListener;
import login.util.EventReporter;
import sdk.api.login.LoginApi;
import login.request.ApiRequest;
import login.request.AutoLoginRequest;
import login.request.GuestLoginRequest;
import login.util.TextUtil;
import sdk.util.ToastUtils;
import app.login.LoginConfig;
import applog.net.ResponseCallback;
import applog.net.RequestManager;
import applog.net.HeaderPair;
import applog.promotion.Recommendation;
import sdk.util.AuthHandler;
import sdk.util.ColorUtils;
import sdk.util.FileUtils;
import sdk.util.Logger;
import fenvifen.union.sdk.common.util.RequestUrl;
import sdk.util.StringUtils;
import fenvifen.union.sdk.download.DownloadResult;
import f.g.b.f.e.listener.PublishCallback;
import f.g.b.f.e.listener.ShareCallback;
import f.g.b.f.e.messages.PublishErrorMessages;
import f.g.b.f.e.messages.MvErrorMessages;
import fenvifen.union.sdk.feature.mv.task.MvTask;
import sdk.game.union.ads.share.VideoShareModel;
import account.antiaddiction.RealNameManager;
import f.g.b.f.d.tracking.AntiAddictionLogger;
import f.g.b.f.d.listener.AntiAddictionErrorListener;
import f.g.b.f.d.listener.RealNameListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 核心类，负责初始化、登录、支付、分享、反沉迷等核心功能
 */
public class GameSdk extends BaseAdsSdk implements AuthHandler.LoginView {

    /**
     * The instance lives in a static field for the whole process, so the lint check for static
     * fields that may leak is suppressed here.
     */
    @SuppressLint("CI_StaticFieldLeak")
    private static GameSdk instance; // 单例实例

    /**
     * Shared by every flow: each public entry point replaces it and result handlers clear it.
     * clearPending also sets it to null, so any reader that can run after a payment must allow for
     * null.
     */
    private WeakReference<Activity> activityRef; // 当前 Activity 弱引用
    /**
     * Set by login and read by the login attempt in handleMessage; onLoginSuccess and onLoginFail
     * deliver to it and then set it to null.
     */
    private AccountListener loginCallback;  // 登录回调
    /**
     * Set by bindAccount. onBindSuccess and onBindFail read it but leave it set, so a later bind
     * result would reach the same listener.
     */
    private ProfileListener bindCallback;  // 绑定账号回调
    /**
     * Not set by pay directly: the -1002 message sets it from the order message's weak reference,
     * and clearPending drops it after handlePayResult delivers.
     */
    private ErrorListener payCallback;  // 支付回调
    /**
     * Set by switchAccount. A switch_account result is ignored when this is null, and it is
     * cleared after success or failure.
     */
    private UserListener switchCallback;  // 切换账号回调
    /**
     * handleAuthResult delivers the real-name result to this listener when one is set, and always
     * clears it afterwards.
     */
    private StateListener authCallback; // 实名认证回调

    /**
     * Shared by shareRecordVideo and publishMv, so starting one flow while the other is pending
     * replaces the earlier callback.
     */
    private PublishCallback mvCallback;  // MV 发布回调
    /**
     * Created by publishMv before the preview opens, so that onMvPathReady has a task to add the
     * exported path to. It is nulled when a type 1 share ends.
     */
    private MvTask mvTask; // MV 视频处理任务
    private ShareCallback shareCallback;  // 分享回调
    /**
     * Every asynchronous result is handed back through this handler; the message codes
     * handleMessage switches on (-1000 to -1003, 10 and 11) are sent through it.
     */
    private AuthHandler handler = new AuthHandler(this); // 处理登录/支付结果
    /**
     * Volatile so the value set by onChanged, whose thread is logged there, is seen by login and
     * autoLogin on another thread.
     */
    private volatile boolean initialized = false; // 是否已初始化

    /**
     * Runs after the base constructor, so the base class prefs field is already in place when it
     * is passed on.
     */
    protected GameSdk(Context context, LoginConfig loginConfig) {
        super(context, loginConfig);
        // Anti-addiction config is set up before any other method here reads
        // AntiAddictionConfig.getInstance().
        initPreferences(context, prefs); // 初始化时绑定上下文和偏好设置
    }

    /**
     * 过滤公告，根据条件筛选需要显示的公告列表
     *
     * @param announces 待过滤的公告列表
     * @return 过滤后的公告列表
     */
    private ArrayList<Announce> filterAnnounces(ArrayList<Announce> announces) {
        // An empty input is returned as the same list object; otherwise a new list is built and
        // the input list is left unchanged.
        if (announces.isEmpty()) {
            return announces;
        }
        ArrayList<Announce> shown = new ArrayList<Announce>();
        //筛选符合规则显示的公告，存入新集合
        for (Announce announce : announces) {
            // The stored last-shown time is looked up by the announce id as a string. A value of 0
            // or less means the announce has never been shown, so the rate rules below are skipped
            // for it.
            long showTime = LogDatabase.getInstance(getContext()).getAnnounceShowTime("" + announce.id);
            // The storage permission is checked for each announce, not once per call. Without it,
            // update-version announces are always dropped, whatever their show history.
            boolean permission = ColorUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AppLogger.info("FenviFenLog", "filterAnnouncesWithRate(), id:" + announce.id + ",rate:" + announce.rate + ",type:" + announce.type + ",showTime:" + showTime + ",permission:" + permission + "now time" + System.currentTimeMillis());
            if (!permission) {
                if (announce.type == Announce.Type.UPDATE_VERSION.value) {
                    continue;
                }
            }

            // Rate rules: 1 means at most once per calendar day, 2 means only once ever, and any
            // other rate waits two hours. Example for the last rule: shown at 10:00, then checked
            // at 11:30, gives a 1.5 h gap, so it is skipped; checked at 12:01, it is shown again.
            if (showTime > 0) {
                long currentTime = System.currentTimeMillis();
                if (announce.rate == 1) {
                    //每天一次，如果已经展示了，不再展示
                    if (DateUtils.isToday(showTime)) {
                        continue;
                    }
                } else if (announce.rate == 2) {
                    //已展示过则不再展示
                    continue;
                } else {
                    //两小时
                    if (currentTime - showTime > 1000L * 60 * 60 * 2) {
                    } else {
                        continue;
                    }
                }
            }

            // Only announces that pass every rule reach the new list, in their original order.
            shown.add(announce);
        }
        return shown;
    }

    /**
     * 处理 MV 发布结果
     *
     * @param code      错误码
     * @param errorMsg  错误信息
     */
    private void onMvResult(int code, String errorMsg) {
        // Code 0 means the preview was confirmed: onMvPublished tells the caller and starts the
        // export. Any other code ends the MV flow with that code.
        if (code == 0) {
            onMvPublished();
        } else {
            finishMvWithError(code, errorMsg);
        }
    }

    /**
     * 处理自动登录
     *
     * @param activity 触发自动登录的 Activity
     */
    private void autoLogin(Activity activity) {
        // Reached from the login attempt when not in release mode. With a saved login and finished
        // init, it auto-logs in with the stored token and login type.
        if (AppData.getInstance().isLoggedIn()) {
            if (initialized) {
                AppLogger.logInitialized();
                String id = AppData.getInstance().getToken();
                String loginType = AppData.getInstance().getLoginType();
                String appId = AppConfig.getAppId();
                startAutoLogin(activity, id, loginType, appId);
            } else {
                // Not initialized yet: the check is retried through message -1000, which posts a
                // new attempt after 1.5 s. The retry repeats until initialized becomes true.
                scheduleLoginCheck();
            }
        } else {
            // 未登录，跳转登录页引导用户登录
            AppLogger.logNotLoggedIn();
            // No saved login, so the login page opens with flow 9. Its result comes back through
            // handleActivityResult as "login".
            MobileActivity.start(activityRef.get(), 9);
        }
    }

    /**
     * 处理登录成功
     *
     * @param activity   触发登录的 Activity
     * @param userInfo   用户登录信息
     */
    private void onLoginSuccess(Activity activity, LoginResultParser userInfo) {
        // Nothing happens, not even the result report, when the Activity is gone.
        if (activity == null) {
            return;
        }
        // Welcome tips, the user update and the callback happen only while a login is pending.
        // Clearing the callback makes a second success for the same login a no-op for the game.
        if (loginCallback != null && userInfo != null) {
            WelcomeTips.show(activity);
            EventReporter.reportEvent("Light_GAME", "show_login_tips", "welcome_tips");
            AppData.getInstance().updateUser(userInfo, true);
            loginCallback.onUserInfo(userInfo);
            loginCallback = null;
        }
        String accountName = "";
        if (userInfo != null) {
            accountName = userInfo.name + ":" + userInfo.loginType;
        }
        // The success event is reported even when no callback was pending, but reportAccountEvent
        // sends it only while a user is logged in.
        reportAccountEvent("login_result", 1);
        logAccount("loginSuccess(), user:" + accountName);
    }

    /**
     * 初始化偏好设置
     */
    private void initPreferences(Context context, SharedPreferences prefs) {
        // Static setup, so it can run from the constructor before the instance is stored.
        AntiAddictionConfig.init(context, prefs);
    }

    /**
     * 记录开屏广告配置并上报分组
     *
     * @param splashAd 启动广告配置类
     */
    private void saveSplashAd(ConfigResponse.SplashAd splashAd) {
        // Three guards: no splash config, an invalid one, or no app id yet. In each case the
        // stored splash ad id is left as it was.
        if (splashAd == null) {
            return;
        }
        if (!splashAd.isValid()) {
            return;
        }
        if (TextUtils.isEmpty(AppConfig.getAppId())) {
            return;
        }
        AntiAddictionConfig.getInstance().setSplashAdId(splashAd.getAdId());
        // The group is sent as its toString value, so getGroup must not return null here.
        EventReporter.reportEvent("Light_GAME", "Splash_ads", "group", splashAd.getGroup().toString());
    }

    /**
     * 初始化 GameSDK 实例（单例，并绑定上下文与登录配置）
     *
     * @param context     Android 上下文
     * @param loginConfig 登录配置
     */
    public static void init(Context context, LoginConfig loginConfig) {
        // Double-checked locking: only the first caller builds the instance, and later calls reuse
        // it with the Context and LoginConfig it was first built with.
        if (instance == null) {
            synchronized (GameSdk.class) {
                if (instance == null) {
                    instance = new GameSdk(context, loginConfig);
                }
            }
        }
        // These steps run on every init call, even when the instance already existed, so calling
        // init twice repeats the instance and third-party setup.
        instance.init(context);
        RealNameManager.getInstance();
        instance.initThirdPartSdk(loginConfig);
        AppLogger.logInit();
    }

    /**
     * 登录：已保存的用户自动登录，否则游客登录或打开登录页；SDK 尚未初始化完成时，初始化完成后再登录
     */
    public void login(Activity activity, AccountListener callback) {
        // Both values are stored before the initialized check, so a login made before init
        // finishes is not lost.
        activityRef = new WeakReference<>(activity);
        loginCallback = callback;
        // Before init nothing is sent; onChanged sends the same login attempt message once init
        // completes, and that message finds the stored Activity and callback.
        if (initialized) {
            handler.sendEmptyMessage(MSG_QUERY_LOGIN_ATTEMPT);
        }
    }

    /**
     * 切换账号：打开切换账号页（flow 11），新用户交给 callback
     */
    public void switchAccount(Activity activity, UserListener callback) {
        activityRef = new WeakReference<>(activity);
        switchCallback = callback;
        // The result arrives as "switch_account" in handleActivityResult and is delivered only
        // while switchCallback is still set.
        MobileActivity.startWithFlow(activity, 11, 11);
    }

    /**
     * 绑定账号：游客绑定头条、抖音或手机号（flow 12），绑定后的用户交给 callback
     */
    public void bindAccount(Activity activity, ProfileListener callback) {
        activityRef = new WeakReference<>(activity);
        bindCallback = callback;
        // The result arrives as "visitor_bind" in handleActivityResult; the bound user is saved
        // before onBindSuccess runs.
        MobileActivity.startWithFlow(activity, 12, 12);
    }

    /**
     * 分享录屏视频：打开录屏预览页（type 1），确认分享后上传视频，结果交给 callback；
     * 预览页的结果由游戏的 onActivityResult 交给 handleActivityResult
     */
    public void shareRecordVideo(Activity activity, String path, PublishCallback callback) {
        // The result arrives as "dy_share_success" or "dy_share_fail" with the same type 1 read
        // back from the Intent.
        mvCallback = callback;
        openVideoPreview(activity, new Intent().putExtra("type", 1).putExtra("path", path));
    }

    /**
     * 分享优质视频：打开优质视频预览页（type 2），确认后由服务端分享到抖音，结果交给 callback
     */
    public void shareQualityVideo(Activity activity, VideoShareModel.ShareVideoItem video, ShareCallback callback) {
        // Type 2 results are handled by handleShareSuccess and handleShareFail, which deliver to
        // shareCallback on the handler.
        shareCallback = callback;
        openVideoPreview(activity, new Intent().putExtra("type", 2).putExtra("hq_video", video));
    }

    /**
     * 发布 MV：打开 MV 预览页（type 3），确认后合成视频并发布，结果交给 callback
     */
    public void publishMv(Activity activity, String[] clipPaths, PublishCallback callback) {
        mvCallback = callback;
        // Created before the preview opens, so mvTask is ready when the exported MV path arrives
        // in onMvPathReady.
        mvTask = new MvTask(activity);
        openVideoPreview(activity, new Intent().putExtra("type", 3).putExtra("paths", clipPaths));
    }

    /**
     * Shared by all three preview types: it stores the Activity and sets flow_type 16.
     */
    private void openVideoPreview(Activity activity, Intent intent) {
        activityRef = new WeakReference<>(activity);
        intent.setClass(activity, VideoPreviewActivity.class).putExtra("flow_type", 16);
        // Request code 16 is not checked later; handleActivityResult routes only on the
        // result_code extra.
        activity.startActivityForResult(intent, 16);
    }

    /**
     * 实名认证：打开实名页（类型 108），结果（是否成年、是否已实名）交给 callback
     */
    public void realNameAuth(Activity activity, StateListener callback) {
        // The listener goes to RealNameManager, not to authCallback, so the outcome reaches it
        // through that manager.
        RealNameManager.getInstance().setStateListener(callback);
        // Opens the page for the current user with the fixed values 17 and 108 shown here. A null
        // current user is passed on as is.
        MobileActivity.startLogin(activity, 17, AppData.getInstance().getCurrentUser(), false, null, false, 108);
    }

    /**
     * 设置防沉迷回调（游戏时间到时收到 -5001/-5002/-5004）
     */
    public void setAntiAddictionCallback(AntiAddictionErrorListener callback) {
        // The listener is stored in RealNameManager, which raises the time-limit codes described
        // above.
        RealNameManager.getInstance().setCallback(callback);
    }

    /**
     * 查询当前设备的实名状态
     */
    public void checkRealName(RealNameListener listener) {
        // Delegates straight to the anti-addiction handler; no state in this class changes.
        RealNameManager.getInstance().getAntiAddictionHandler().checkRealName(listener);
    }

    /**
     * 支付：用游戏的订单字段（如 cp_order_id、product_name、total_amount）在服务端创建交易单，再打开收银台（flow 19），
     * 结果交给 callback.onError(code, 支付方式---信息)（0 支付成功，104 取消支付）
     */
    public void pay(final Activity activity, Map<String, String> order, final ErrorListener callback) {
        // The common fields go first and the game's order fields are appended. A duplicate key,
        // for example an order map with its own "token", is sent twice rather than replaced.
        List<HeaderPair> params = payParams();
        for (Map.Entry<String, String> field : order.entrySet()) {
            params.add(new HeaderPair(field.getKey(), field.getValue()));
        }
        // The callback runs on whatever thread RequestManager uses, so any UI work is handed to
        // the handler.
        RequestManager.getInstance().request(ApiUrls.CREATE_ORDER_URL, params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A missing "data" object throws JSONException. The catch sends it through
                    // onFailure, so the game gets one error path for bad responses and network
                    // errors alike.
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    CreateOrderMessage message = new CreateOrderMessage();
                    message.activityRef = new WeakReference<>(activity);
                    message.callbackRef = new WeakReference<>(callback);
                    // A missing key gives an empty string from optString, and that value is still
                    // passed to the cash desk.
                    message.orderId = data.optString("order_no");
                    // startCashDesk 依次读取收银台地址、订单号、refer
                    message.payWay = data.optString("cash_desk_h5_url");
                    message.orderInfo = data.optString("refer");
                    // Message -1002 launches the cash desk on the handler. The Activity and
                    // callback are held only weakly while the message waits.
                    handler.obtainMessage(-1002, message).sendToTarget();
                } catch (JSONException e) {
                    onFailure(new applog.net.ApiException(e.getMessage()));
                }
            }

            @Override
            public void onFailure(final applog.net.ApiException e) {
                // Posted so the game's callback runs on the handler's thread, not on the network
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 网络错误没有错误码，按 102（请求失败）交给游戏
                        callback.onError(e.getCode() == 0 ? 102 : e.getCode(), e.getDetail());
                    }
                });
            }
        });
    }

    /**
     * 是否可以支付：向服务端查询当前用户能否支付，结果交给 callback.onFailure（0 表示可以支付）
     */
    public void canBePaid(final FailureListener callback) {
        // Built on the calling thread, so the app id, open id and token are read before the worker
        // starts.
        final List<HeaderPair> params = payParams();
        // RequestManager.post blocks, so it runs on a new thread. Each call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PaySupportMessage message = new PaySupportMessage();
                message.callback = callback;
                try {
                    // The raw response text is passed unparsed; case -1003 parses it on the
                    // handler.
                    message.message = RequestManager.getInstance().post(ApiUrls.CAN_BE_PAID_URL, params);
                } catch (Exception e) {
                    message.message = ""; // 读不到响应时 -1003 按解析异常回调
                }
                // Sent even after an exception, with an empty message, so the callback always gets
                // an answer.
                handler.obtainMessage(-1003, message).sendToTarget();
            }
        }).start();
    }

    /**
     * 交易接口的公共参数（与收银台查询订单时相同）
     */
    private List<HeaderPair> payParams() {
        // A new list each time, so callers can append fields without affecting other requests.
        List<HeaderPair> params = new ArrayList<>();
        params.add(new HeaderPair("app_id", getAppId()));
        params.add(new HeaderPair("user_id", AppData.getInstance().getOpenId()));
        params.add(new HeaderPair("token", AppData.getInstance().getToken()));
        return params;
    }

    /**
     * 处理实名认证结果（isAdult：是否成年，hasIdentifyValidated：是否已实名认证）
     *
     * @param data 包含实名认证结果的 Intent
     * @param code 回调码（0 表示成功）
     */
    private void handleAuthResult(Intent data, int code) {
        // Read before the callback check, because failures pass it on inside an ApiException.
        String errMsg = data.getStringExtra("error_msg");
        if (authCallback != null) {
            if (code == 0) {
                boolean isAdult = data.getBooleanExtra("is_adult", false);
                // A missing has_identify_validated extra counts as validated, while a missing
                // is_adult counts as not adult.
                boolean hasIdentifyValidated = data.getBooleanExtra("has_identify_validated", true);
                // The flags are saved before the game is told, so AppData already holds them
                // inside the callback.
                AppData.getInstance().setLoginFlags(isAdult, hasIdentifyValidated);
                authCallback.onStateChanged(isAdult, hasIdentifyValidated);
            } else {
                authCallback.onLoginResult(new ApiException(code, errMsg));
            }
        }
        // Cleared even when no callback was set, and the Activity reference is dropped.
        // activityRef must be non-null here.
        authCallback = null;
        activityRef.clear();
    }

    /**
     * 处理账号绑定成功
     *
     * @param user    绑定成功后的用户信息
     * @param code    回调码（0 表示成功）
     * @param message 错误信息
     */
    private void onBindSuccess(LoginResultParser user, int code, String message) {
        // The callback is not cleared, unlike in the login and switch flows, so it stays set for
        // later bind results.
        ProfileListener bindListener = bindCallback;
        if (bindListener != null) {
            bindListener.onUserInfo(user);
        }
        logAccount("onBindSuc() errno:" + code + ",errmsg:" + message + "user:" + (user != null ? user.name : ""));
        reportAccountEvent("bind_result", 1);
        // The toast appears only for a user with a login type, and the message passed in is
        // replaced by text chosen from that type: the TT value, the DY value, or any other value,
        // which counts as phone. A null user gets the callback but no toast.
        if (user != null && !TextUtils.isEmpty(user.loginType)) {
            if (ApiRequest.LoginType.LOGIN_TYPE_TT.getValue().equals(user.loginType)) {
                message = "成功绑定头条账号";
            } else if (ApiRequest.LoginType.LOGIN_TYPE_DY.getValue().equals(user.loginType)) {
                message = "成功绑定抖音账号";
            } else {
                message = "成功绑定手机号";
            }
            ToastUtils.showErrorToast(activityRef.get(), code, message);
        }
    }

    /**
     * 应用远程配置（按版本下载特效与背景音乐资源，并保存为本地配置）
     *
     * @param config 远程配置信息
     */
    private void applyRemoteConfig(ConfigResponse.EffectConfig config) {
        // The saved config is the baseline; each resource is downloaded only when its version
        // differs from the one stored there.
        ConfigResponse.EffectConfig localConfig = AntiAddictionConfig.getInstance().getLocalConfig();
        AppLogger.info("FenviFenLog", "get local config:" + localConfig.toJson().toString());
        String effectLog;
        // The download runs only when both the URL and the version are set and the version
        // changed. Example: local effectVersion "3" and remote "4" download; remote "3" does not.
        if (!TextUtils.isEmpty(config.effectUrl)
                && !TextUtils.isEmpty(config.effectVersion)
                && !TextUtils.isEmpty(config.effectVersion)
                && !config.effectVersion.equals(localConfig.effectVersion)) {
            AppLogger.info("FenviFenLog", "start download effect");
            EventReporter.reportEventMap("smart_edit", "effect_download_start", null);
            boolean downloadEffectSuc = false;

            try {
                // A synchronous download inside the config callback, so the settings applied after
                // applyRemoteConfig in checkConfig wait for it.
                DownloadResult result = RequestManager.getInstance().execute(config.effectUrl, null);
                if (result != null && result.getFile().getStream() != null) {
                    // The old effects are deleted before unzipping, so a failed unzip leaves an
                    // empty directory and downloadEffectSuc stays false.
                    FileUtils.deleteRecursively(ResourceDirs.getEffectsDir(getContext())); // 清空旧目录
                    FileUtils.unzip(result.getFile().getStream(),
                            ResourceDirs.getEffectsDir(getContext()), "effect_");
                    // Set before the finish event. If that report throws, the outer catch still
                    // leaves the download counted as successful.
                    downloadEffectSuc = true;
                    EventReporter.reportEventMap("smart_edit", "effect_download_finish", null);
                }
            } catch (Exception e) {
                AppLogger.info("FenviFenLog", "handleVideoConfig:" + e.getMessage());
            }

            // On failure the URL and version are blanked, so the saved config never names a
            // version whose files are missing. Example: remote "4" fails, "" is saved, and the
            // next config with "4" differs from "" and downloads again.
            if (!downloadEffectSuc) {
                config.effectUrl = "";
                config.effectVersion = "";
            }
            effectLog = "downloadEffectSuc:" + downloadEffectSuc;
        } else {
            effectLog = "no need download effect";
        }
        AppLogger.info("FenviFenLog", effectLog);

        // Same rule as for effects, applied to background music in its own directory with the
        // "bgm_" prefix.
        if (!TextUtils.isEmpty(config.bgmUrl)
                && !TextUtils.isEmpty(config.bgmVersion)
                && !TextUtils.isEmpty(config.bgmVersion)
                && !config.bgmVersion.equals(localConfig.bgmVersion)) {
            AppLogger.info("FenviFenLog", "start download bgm");
            EventReporter.reportEventMap("smart_edit", "bgm_download_start", null);
            boolean downloadBgmSuc;

            try {
                DownloadResult result = RequestManager.getInstance().execute(config.bgmUrl, null);
                if (result != null && result.getFile().getStream() != null) {
                    FileUtils.deleteRecursively(ResourceDirs.getMusicDir(getContext())); // 清空旧目录
                    FileUtils.unzip(result.getFile().getStream(),
                            ResourceDirs.getMusicDir(getContext()), "bgm_");
                    downloadBgmSuc = true;
                    // 上报失败不影响下载结果
                    try {
                        EventReporter.reportEventMap("smart_edit", "bgm_download_finish", null);
                    } catch (Exception e) {
                        AppLogger.info("FenviFenLog", "handleVideoConfig()" + e.getMessage());
                    }
                } else {
                    downloadBgmSuc = false;
                }
            } catch (Exception e) {
                downloadBgmSuc = false;
                AppLogger.info("FenviFenLog", "handleVideoConfig()" + e.getMessage());
            }

            AppLogger.info("FenviFenLog", "handleVideoConfig() downloadBgmSuc:" + downloadBgmSuc);
            // Blanked for the same reason as the effect fields, so a failed download is retried on
            // the next config.
            if (!downloadBgmSuc) {
                config.bgmVersion = "";
                config.bgmUrl = "";
            }
        } else {
            AppLogger.info("FenviFenLog", "no need download bgm");
        }

        AppLogger.info("FenviFenLog", "handleVideoConfig() set local config:" + config.toJson().toString());
        // Saved only when the JSON text differs, which avoids a write when nothing changed.
        // Blanked fields after a failure count as a change.
        if (!(config.toJson().toString().equals(localConfig.toJson().toString()))) {
            AntiAddictionConfig.getInstance().setLocalConfig(config.toJson().toString());
        }
    }

    /**
     * 处理账号绑定失败
     *
     * @param error 绑定失败的错误信息
     */
    private void onBindFail(ApiException error) {
        // The toast and the failure event happen whether or not a callback is set. activityRef
        // must still be non-null here.
        ProfileListener bindListener = bindCallback;
        if (bindListener != null) {
            bindListener.onLoginResult(error);
        }
        ToastUtils.showErrorToast(activityRef.get(), error.getCode(), error.getErrorMessage());
        logAccount("onBindFail() errno:" + error.getCode() + ",errmsg:" + error.getErrorMessage());
        reportAccountEvent("bind_result", 0);
    }

    /**
     * 将 MV 发布任务交给 MV 发布流程处理
     *
     * @param callback 视频发布结果回调
     * @param task     视频发布任务对象
     */
    private void startMvUpload(PublishCallback callback, MvTask task) {
        // Used for MVs that pass the size or length limit in onMvPathReady; shorter ones are
        // uploaded through uploadVideoToDouyin.
        MvPublisher.publish(callback, task);
    }

    /**
     * 上报账号相关事件（登录/绑定/切换账号结果，登录状态下才上报）
     *
     * @param eventName 事件名称（如"login_result"）
     * @param status    事件状态（1=成功，0=失败）
     */
    private void reportAccountEvent(String eventName, int status) {
        // Events are dropped while no user is logged in, so a login failure with nobody logged in
        // is never reported.
        if (AppData.getInstance().isLoggedIn()) {
            // Capacity 1 because the map holds only the status entry.
            HashMap<String, Object> params = new HashMap<>(1);
            params.put("status", status);
            EventReporter.reportEventMap("account", eventName, params);
        }
    }

    /**
     * 处理登录失败(errno:错误码，errmsg:错误信息)
     *
     * @param errno  错误码
     * @param errmsg 错误信息
     */
    private void onLoginFail(int errno, String errmsg) {
        // The callback is called once and then cleared, so repeated failures for one login reach
        // the game only the first time.
        AccountListener callback = loginCallback;
        if (callback != null) {
            callback.onLoginResult(new ApiException(errno, errmsg));
            loginCallback = null;
        }
        logAccount("onLoginFail(), errno:" + errno + ",msg:" + errmsg);
        // Errno 50000 skips the real-name check. The guest path in handleMessage handles that code
        // with notifyActivity and does not come here.
        if (errno != 50000) {
            RealNameManager.getInstance().checkWithLogin();
        }
        reportAccountEvent("login_result", 0);
    }

    /**
     * 启动登录流程（触发自动登录或访客登录）
     *
     * @param activity 触发登录的 Activity
     */
    private void startLogin(Activity activity) {
        // Used in release mode. The token comes from the logged-in user or from the user file on
        // external storage; with neither, a guest login starts.
        if (activity == null) {
            return;
        }
        String userId;
        if (AppData.getInstance().isLoggedIn()) {
            AppLogger.logLoggedInUser();
            userId = AppData.getInstance().getToken();
        } else {
            LoginInfo loginInfo = AppData.getInstance().readUserDataFromSd(activity);
            if (loginInfo == null) {
                AppLogger.logNoUser();
                //没有本地用户，走访客登录
                LoginApi.guestLogin(activity.getApplicationContext(), handler);
                return;
            }
            AppLogger.logUserFound();
            userId = loginInfo.account.token;
        }

        // The login type always comes from AppData, even when the token came from the stored file.
        startAutoLogin(activity, userId, AppData.getInstance().getLoginType(), AppConfig.getAppId());
    }

    private void startAutoLogin(Activity activity, String userId, String loginType, String appId) {
        // The login type is mapped for the event report. The request itself sends the user id, the
        // device id from AppConfig and the app id.
        EventReporter.reportEvent("Light_GAME", "auto_login", ToastUtils.mapLoginType(loginType));
        // The result is expected as message 10 or 11 carrying an AutoLoginRequest, which
        // handleMessage reads.
        LoginApi.autoLogin(activity.getApplicationContext(), handler, userId, AppConfig.getBdDid(), appId);
    }

    /**
     * 处理账号切换成功
     *
     * @param activity  触发切换的 Activity
     * @param userInfo  切换成功后的用户信息
     */
    private void onSwitchSuccess(Activity activity, LoginResultParser userInfo) {
        // Same rules as onLoginSuccess, but for switchCallback: tips, user update and delivery
        // only while a switch is pending.
        if (activity == null) {
            return;
        }

        if (switchCallback != null && userInfo != null) {
            WelcomeTips.show(activity);
            EventReporter.reportEvent("Light_GAME", "show_login_tips", "welcome_tips");
            AppData.getInstance().updateUser(userInfo, true);

            switchCallback.onUserInfo(userInfo);
            switchCallback = null;
        }
        String accountName;
        accountName = userInfo != null ? userInfo.name : "";
        logAccount("onSwitchSuccess() user:" + accountName);
        reportAccountEvent("switch_result", 1);
    }

    /**
     * 处理分享成功回调（区分视频上传或普通分享，调用抖音分享接口）
     *
     * @param data 包含分享结果的 Intent，包含 type（分享类型）和 path（视频路径）
     */
    private void handleShareSuccess(Intent data) {
        // Type -1 (no type extra) matches neither branch, so nothing is delivered and activityRef
        // is left set.
        int type = data.getIntExtra("type", -1);
        String path = data.getStringExtra("path");
        // The caller is told with code 0 through onPublishError before the upload starts. The
        // later upload outcome is only logged, not delivered.
        if (type == 1) {//上传视频
            PublishErrorMessages error = new PublishErrorMessages();
            error.setCode(0);
            error.setMessage("视频上传中，无需等待");
            if (mvCallback != null) {
                mvCallback.onPublishError(error);
            }
            mvCallback = null;
            mvTask = null;
            activityRef.clear();

            //开始上传视频
            uploadVideoToDouyin(type, path);
        } else if (type == 2) { //分享视频
            // -1 is sent as the video id when the extra is missing.
            final int videoId = data.getIntExtra("video_id", -1);
            EventReporter.reportEvent("Light_GAME", "share_douyin", "call_server_share_douyin");

            //分享视频
            RequestManager.getInstance().uploadVideo(getContext(), ApiUrls.SHARE_DOUYIN_URL, path, type, String.valueOf(videoId), new ResponseCallback() {
                @Override
                public void onFailure(applog.net.ApiException e) {
                    EventReporter.reportEvent("Light_GAME", "share_douyin", "share_result_from_server", "fail", e.getCode());
                    // Code 30000 resets share_count to 0 and code 10002 clears the stored
                    // third-party scope; other codes change no preferences.
                    if (e.getCode() == 30000) {
                        //重置分享次数
                        getInstance().getPrefs().edit().putInt("share_count", 0).apply();
                    } else if (e.getCode() == 10002) {
                        //清空第三方授权范围
                        getInstance().getPrefs().edit().putString("third_party_scope", "").apply();
                    }
                    // The game callback and the reference cleanup run on the handler, not on the
                    // upload thread.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (shareCallback != null) {
                                    shareCallback.onError(e.getCode(), e.getDetail());
                                    shareCallback = null;
                                }
                                if (activityRef != null) {
                                    activityRef.clear();
                                }
                                logAccount("视频上传失败---code =" + e.getCode() + " msg=" + e.getDetail());
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(String response) {
                    EventReporter.reportEvent("Light_GAME", "share_douyin", "share_result_from_server", "success");
                    //成功，分享次数更改
                    SharedPreferences prefs = getInstance().getPrefs();
                    // Success lowers share_count by one with no floor: a stored 0 becomes -1.
                    int count = prefs.getInt("share_count", 0);
                    count--;
                    prefs.edit().putInt("share_count", count).apply();

                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (shareCallback != null) {
                                    shareCallback.onSuccess();
                                    shareCallback = null;
                                }
                                if (activityRef != null) {
                                    activityRef.clear();
                                }
                                logAccount("优质视频分享成功");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 处理分享失败回调（通知对应回调，释放资源）
     *
     * @param data 包含分享结果的 Intent，包含 type（分享类型）和 error_msg（错误信息）
     * @param code 回调码
     */
    private void handleShareFail(Intent data, int code) {
        // Type 1 fails the MV callback and drops mvTask; type 2 fails the share callback. Both
        // clear activityRef afterwards.
        int type = data.getIntExtra("type", -1);
        if (type == 1) {
            PublishErrorMessages error = new PublishErrorMessages();
            error.setCode(code);
            error.setMessage(data.getStringExtra("error_msg"));
            if (mvCallback != null) {
                mvCallback.onPublishFailed(error);
            }
            mvCallback = null;
            mvTask = null;
        } else if (type == 2) {
            String msg = data.getStringExtra("error_msg");
            if (shareCallback != null) {
                shareCallback.onError(code, msg);
            }
            shareCallback = null;
        }
        activityRef.clear();
    }

    /**
     * 处理账号切换失败回调
     *
     * @param errno  错误码
     * @param errmsg 错误信息
     */
    private void onSwitchFail(int errno, String errmsg) {
        // The toast is shown before the callback check, so it appears even with no switch pending;
        // activityRef must be non-null.
        logAccount("onSwitchAccountFail() errno:" + errno + ",errmsg:" + errmsg);
        ToastUtils.showErrorToast(activityRef.get(), errno, errmsg);
        if (switchCallback != null) {
            switchCallback.onLoginResult(new ApiException(errno, errmsg));
            switchCallback = null;
        }
        reportAccountEvent("switch_result", 0);
    }

    /**
     * 处理支付结果（成功/失败，区分支付方式）
     *
     * @param data 包含支付结果的 Intent，包含 pay_way（支付方式）和 error_msg（错误信息）
     * @param code 支付结果码（0 表示成功，其他为错误码）
     */
    private void handlePayResult(Intent data, int code) {
        // A result is delivered only while the Activity is alive and a callback is pending;
        // otherwise it is dropped and the pending state stays.
        if (activityRef != null && activityRef.get() != null && payCallback != null) {
            String msg = data.getStringExtra("error_msg");
            int payWay = data.getIntExtra("pay_way", -1);
            if (code == 0) {
                // The message is the pay way and the text joined by "---". Example: pay_way 2 and
                // "ok" give "2---ok"; missing extras give "-1---null".
                payCallback.onError(0, payWay + "---" + msg);
            } else {
                if (104 == code) {
                    payCallback.onError(code, payWay + "---" + msg);
                } else {
                    payCallback.onError(code, payWay + "---" + msg);
                }
            }
            // Sets activityRef to null, so later readers must handle null.
            clearPending();
        }
    }

    /**
     * 结束 MV 流程并返回错误信息（视频处理失败）
     *
     * @param errorCode 错误码
     * @param msg       错误信息
     */
    private void finishMvWithError(int errorCode, String msg) {
        // The editor is released only while an MV callback is pending; otherwise the call does
        // nothing.
        if (mvCallback != null) {
            MvEditor.getInstance().release();
            MvErrorMessages error = new MvErrorMessages();
            error.setCode(errorCode);
            error.setMessage(msg);
            mvCallback.onPublishFailed(error);
            mvCallback = null;
            activityRef.clear();
        }
    }

    /**
     * 打印账号相关日志（拼接日志前缀，方便调试）
     *
     * @param msg 日志内容
     */
    public static void logAccount(String msg) {
        // The fixed tag and the account prefix let all account logs be filtered together.
        AppLogger.info("FenviFenLog", "fun_account 账号", msg);
    }

    /**
     * 处理首次 ID 加载完成事件，只执行一次初始化后续流程
     */
    @Override
    public void onChanged(String flag) {
        AppLogger.info("FenviFenLog", "onIdLoad: 回调函数" + "--" + flag + " flag =" + initialized
                + Thread.currentThread().getName()
        );
        // Runs once: later calls only log. initialized is set after the base handling and before
        // the queued login attempt reads it.
        if (!initialized) {
            super.onChanged(flag);  //父类onIdLoad处理原逻辑
            initialized = true;
            // This is the message that picks up a login made before init; it does nothing if no
            // login is pending.
            handler.sendEmptyMessage(MSG_QUERY_LOGIN_ATTEMPT);
            fetchCrossPromotion();
            queryAnnounce();
            resetState();
            checkConfig();
        }
    }

    private void checkConfig() {
        try {
            RequestUrl requestUrl = new RequestUrl(ApiUrls.CONFIG_URL);
            List<HeaderPair> params = new ArrayList<>();
            // Dividing by 1000 and by 1,048,576 (2^20) scales the raw values. Example: a byte
            // count of 4,294,967,296 RAM is sent as 4096.
            int cpu = DeviceInfo.getCpuFrequency() / 1000;
            long ram = DeviceInfo.getTotalRam(getContext()) / 1048576L;
            params.add(new HeaderPair("sup_record_screen", "1"));
            params.add(new HeaderPair("ram_mem", "" + ram));
            params.add(new HeaderPair("cpu_freq", "" + cpu));
            params.add(new HeaderPair("appID", getAppId()));
            String url = requestUrl.toString();
            AppLogger.info("FenviFenLog", "checkConfig(),cpu:" + cpu + ",ram:" + ram);
            EventReporter.reportEventMap("smart_edit", "request", null);
            // A network failure still runs the device real-name check and the close report, so
            // anti-addiction goes ahead without config.
            RequestManager.getInstance().request(url, params, new ResponseCallback() {
                @Override
                public void onFailure(applog.net.ApiException error) {
                    AppLogger.info("FenviFenLog", "checkConfig: onFailure()" + error.getMessage());
                    RealNameManager.getInstance().handleDeviceRealNameCheck();
                    AntiAddictionLogger.reportRealNameWindowClose();
                }

                @Override
                public void onSuccess(String response) {
                    AppLogger.info("FenviFenLog", "checkConfig onResponse:" + response);
                    ConfigResponse configResponse = new ConfigResponse();
                    configResponse.parse(response);
                    // The status is saved for any response code, but the settings below are
                    // applied only for code 0.
                    AntiAddictionConfig.getInstance().setStatus(configResponse.code);
                    if (configResponse.code == 0) {
                        AntiAddictionConfig.getInstance().setInterval(configResponse.interval);
                        AntiAddictionConfig.getInstance().setLimit(configResponse.limit);
                        AntiAddictionConfig.getInstance().setDuration(configResponse.duration);
                        saveSplashAd(configResponse.splashAd);
                        // The resource downloads run here, before the remaining settings, so those
                        // settings wait for the downloads to finish.
                        applyRemoteConfig(configResponse.effectConfig); //接口的视频转码效果配置
                        AntiAddictionConfig.getInstance().setPollInterval(configResponse.pollInterval);
                        AntiAddictionConfig.getInstance().setFps(configResponse.fps);
                        AntiAddictionConfig.getInstance().setMaxSize(configResponse.maxSize);
                        AntiAddictionConfig.getInstance().setTimeout(configResponse.timeout);
                        AntiAddictionConfig.getInstance().setAdEnabled(configResponse.adEnabled);
                        AntiAddictionConfig.getInstance().setShowCount(configResponse.showCount);
                        AntiAddictionConfig.getInstance().setQuality(configResponse.quality);
                        AntiAddictionConfig.getInstance().setBitrate(configResponse.bitrate);
                        AntiAddictionConfig.getInstance().setAntiAddiction(configResponse.antiAddiction);
                        AntiAddictionConfig.getInstance().setHashTag(configResponse.hashTag);
                        // For a nonzero code this check does not run, unlike the failure path.
                        RealNameManager.getInstance().handleDeviceRealNameCheck();
                        AntiAddictionLogger.reportRealNameWindowClose();
                    }
                }
            });
        } catch (Exception e) {
            // Catches errors while building the request; errors in the response callbacks are not
            // caught here.
            AppLogger.info("FenviFenLog", "checkConfig:" + e.getMessage());
        }
    }

    /**
     * 重置配置状态
     */
    private void resetState() {
        // Called during one-time init so the anti-addiction state starts from false, 0 and "".
        AntiAddictionConfig.getInstance().updateState(false, 0, "");
    }

    /**
     * 获取交叉推广信息（从服务器获取推广列表并解析）
     */
    private void fetchCrossPromotion() {
        AppLogger.info("FenviFenLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo()");
        RequestUrl url = new RequestUrl(ApiUrls.CROSS_RECOMMEND_URL);

        try {
            // No parameters are sent; the result is parsed straight into Recommendation and is
            // only logged here.
            RequestManager.getInstance().request(url.toString(), null, new ResponseCallback() {
                @Override
                public void onFailure(applog.net.ApiException error) {
                    AppLogger.info("FenviFenLog", "fun_cross_promotion 交叉推广",
                            "getCrossPromotionInfo() onFailure: " + error.getMessage());
                }

                @Override
                public void onSuccess(String response) {
                    AppLogger.info("FenviFenLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo() onResponse: " + response
                            + " currentThread -" + Thread.currentThread().getName()
                    );
                    Recommendation.parseRecommendations(response);
                }
            });
        } catch (Exception exp) {
            AppLogger.error("FenviFenLog", "fun_cross_promotion 交叉推广",
                    "getCrossPromotionInfo() Exception: " + exp.getMessage());
        }
    }

    /**
     * 查询公告列表，展示符合条件的公告
     */
    private void queryAnnounce() {
        try {
            AppLogger.info("FenviFenLog", "queryAnnounce() start");
            RequestUrl url = new RequestUrl(ApiUrls.NOTICES_URL);
            RequestManager.getInstance().request(url.toString(), null, new ResponseCallback() {
                @Override
                public void onFailure(applog.net.ApiException error) {
                    AppLogger.info("FenviFenLog", "HttpException:" + error.getMessage());
                }

                @Override
                public void onSuccess(String response) {
                    AppLogger.info("FenviFenLog", "queryAnnounce() response:" + response);
                    try {
                        // A response without a "data" object throws and is only logged, so no
                        // announce is shown.
                        JSONObject data = new JSONObject(response).getJSONObject("data");
                        ArrayList<Announce> announceInfos = Announce.parseList(data);
                        announceInfos = filterAnnounces(announceInfos);
                        AppLogger.info("FenviFenLog", "announceInfos size:" + announceInfos.size());
                        // The page with flow 13 opens from the application context, and only when
                        // at least one announce passed filterAnnounces.
                        if (announceInfos.size() > 0) {
                            MobileActivity.startAnnounces(getContext(), 13, announceInfos);
                        }
                    } catch (JSONException e) { // JSON解析异常
                        AppLogger.info("FenviFenLog", "JSONException:" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.info("FenviFenLog", "queryAnnounce() Exception:" + e.getMessage());
        }
    }

    /**
     * 清除支付相关临时数据（支付完成后释放弱引用和支付回调）
     */
    private void clearPending() {
        // Unlike other cleanups, this also sets the field to null, so it must not already be null
        // when called.
        activityRef.clear();
        activityRef = null;
        payCallback = null;
    }

    /**
     * 创建当前平台的 AppData 实例（核心数据管理类）
     *
     * @param type 平台类型
     */
    @Override
    protected AppData createPlatform(int type) {
        // The base class calls this to build its platform data holder.
        return new AppData(this, type);
    }

    /**
     * 安排延迟触发登录检查
     */
    private void scheduleLoginCheck() {
        // Message -1000 does not try at once: it reposts the login attempt 1.5 s later.
        handler.sendEmptyMessage(-1000);
        AppLogger.logLoginScheduled();
    }

    /**
     * 是否存在等待结果的登录回调
     */
    public boolean hasLoginCallback() {
        // Lets other code see whether a login is still waiting for a result.
        return loginCallback != null;
    }

    /**
     * Sent by login, onChanged and the delayed -1000 retry.
     */
    private static final int MSG_QUERY_LOGIN_ATTEMPT = -1001; // 检查并发起登录

    @Override
    public void handleMessage(Message msg) {
        // Every message is logged with its code and object.
        logAccount("handleMsg() msg.what:" + msg.what + ",msg.obj:" + msg.obj);
        switch (msg.what) {
            case MSG_QUERY_LOGIN_ATTEMPT: { // 延迟后查询登录尝试
                // Drops queued duplicates, since login and onChanged can each send this code, so
                // only one attempt runs.
                handler.removeMessages(MSG_QUERY_LOGIN_ATTEMPT);
                // With no live Activity or no pending callback there is nothing to log in for. A
                // later login call sends its own attempt.
                if (activityRef == null || activityRef.get() == null || loginCallback == null) {
                    break;
                }
                // A blank app id fails the login with -25. The toast is shown only once AppData
                // has initialized.
                if (StringUtils.isBlank(AppConfig.getAppId())) {
                    if (AppData.getInstance().isInitialized()) {
                        ToastUtils.showErrorToast(activityRef.get(), -25,
                                "获取初始化信息失败,请稍后重试");
                    }
                    onLoginFail(-25, "获取初始化信息失败,请稍后重试");
                    break;
                }
                AppLogger.logLoginAttempt();
                Activity activity = this.activityRef.get();
                // Release mode uses startLogin, which can fall back to guest login; otherwise
                // autoLogin opens the login page when no user is saved.
                if (AppData.getInstance().isReleaseMode()) {
                    startLogin(activity);
                } else {
                    autoLogin(activity);
                }
                break;
            }
            case -1000: { // 延迟触发登录检查
                // A delayed copy of the attempt. Together with autoLogin this retries every 1.5 s
                // until initialized becomes true.
                handler.sendMessageDelayed(Message.obtain(handler, MSG_QUERY_LOGIN_ATTEMPT), 1500L);
                break;
            }
            case 10: { // 登录成功回调
                Object msgObj = msg.obj;
                LoginResultParser userInfo;
                // An unknown object gives a null user, which is still passed to updateUser and the
                // real-name check.
                if (msgObj instanceof AutoLoginRequest) {
                    AutoLoginRequest resp = (AutoLoginRequest) msgObj;
                    EventReporter.reportEvent("Light_GAME", "login_success",
                            ToastUtils.mapLoginType(resp.loginType), "auto");
                    userInfo = resp.loginResult;
                } else if (msgObj instanceof GuestLoginRequest) {
                    userInfo = ((GuestLoginRequest) msgObj).loginResult;
                } else {
                    userInfo = null;
                }
                // The user is saved before the real-name check. If tryLaunchRealName returns true,
                // onLoginSuccess is not called here.
                AppData.getInstance().updateUser(userInfo, true);
                if (!RealNameManager.getInstance().tryLaunchRealName(activityRef.get(), userInfo, null, true)) {
                    onLoginSuccess(activityRef.get(), userInfo);
                }
                break;
            }
            case 11: { // 登陆失败后回调
                Object msgObj = msg.obj;
                if (msgObj instanceof AutoLoginRequest) { // 自动登陆错误回调
                    AutoLoginRequest resp = (AutoLoginRequest) msgObj;
                    int errno = resp.errorCode;
                    String errmsg = resp.errorMessage;
                    logAccount("handleMsg() auto login fail code:" + errno + ",msg:" + errmsg);
                    // Codes 10000, 10001 and 10010 clear the saved user and open the login page.
                    // loginCallback stays set, so the page's "login" result can still complete it.
                    if (errno == 10000 || errno == 10001 || errno == 10010) {
                        if (AppData.getInstance().isInitialized()) {
                            ToastUtils.showErrorToast(activityRef.get(), errno, errmsg);
                        }
                        AppData appData = AppData.getInstance();
                        // With no current user, the stored file is rewritten with autoLogin false
                        // before the user is cleared.
                        if (appData.getCurrentUser() == null) {
                            LoginInfo info = appData.readUserDataFromSd(activityRef.get());
                            if (info != null) {
                                info.autoLogin = false;
                                appData.saveUserDataToSd(activityRef.get(), info);
                            }
                        }
                        appData.clearUser();
                        MobileActivity.start(activityRef.get(), 9);
                        logAccount("handleMsg() auto login fail ,token invalid and go to pop login");
                    } else {
                        if (AppData.getInstance().isInitialized()) {
                            ToastUtils.showErrorToast(activityRef.get(), errno, errmsg);
                        }
                        onLoginFail(errno, errmsg);
                    }
                    EventReporter.reportEvent("Light_GAME", "login_fail",
                            ToastUtils.mapLoginType(resp.loginType), "auto", resp.errorCode, 6L, resp.elapsedMs);
                } else if (msgObj instanceof GuestLoginRequest) { // 匿名登陆错误回调
                    GuestLoginRequest guestResp = (GuestLoginRequest) msgObj;
                    int errno = guestResp.errorCode;
                    LoginResultParser userInfo = guestResp.loginResult;
                    EventReporter.reportEvent("Light_GAME", "login_fail",
                            ToastUtils.mapLoginType(userInfo != null ? userInfo.loginType : ""), "auto", errno, guestResp.elapsedMs);
                    // Guest code 50000 hands the Activity to RealNameManager and leaves the login
                    // pending. A later "guest_fail_real_name_suc" result retries the guest login.
                    if (errno == 50000) {
                        RealNameManager.getInstance().notifyActivity(activityRef.get());
                        break;
                    }
                    String errmsg = guestResp.errorMessage;
                    logAccount("handleMsg() visitor login fail code:" + errno + ",msg:" + errmsg);
                    if (AppData.getInstance().isInitialized()) {
                        ToastUtils.showErrorToast(activityRef.get(), errno, errmsg);
                    }
                    onLoginFail(errno, errmsg);
                }
                break;
            }
            case -1002: { // 创建订单
                EventReporter.reportEvent("Light_GAME", "create_order_result", "client_create_order_result", "success");
                // Sent only by pay's success callback, so the cast holds for this code.
                CreateOrderMessage createOrderResult = (CreateOrderMessage) msg.obj;
                if (createOrderResult != null) {
                    // Rebinds the shared state from the weak references. If either was collected,
                    // a null Activity or callback is stored.
                    activityRef = new WeakReference<>(createOrderResult.activityRef.get());
                    payCallback = createOrderResult.callbackRef.get();
                    // payWay carries the cash_desk_h5_url value, and orderInfo carries refer.
                    MobileActivity.startCashDesk(activityRef.get(), createOrderResult.payWay,
                            createOrderResult.orderId, createOrderResult.orderInfo);
                }
                break;
            }
            case -1003: { // 是否可以支付
                // Sent only by canBePaid, which always fills the callback.
                PaySupportMessage paySuppMsg = (PaySupportMessage) msg.obj;
                if (paySuppMsg == null) {
                    break;
                }
                FailureListener callback = paySuppMsg.callback;
                String result = paySuppMsg.message;
                try {
                    // The empty string from a failed post throws here, and so does a missing
                    // "data" object; both end in -1 with the parse error text.
                    JSONObject jsonRes = new JSONObject(result);
                    String message = jsonRes.optString("message");
                    JSONObject data = jsonRes.getJSONObject("data");
                    // Any top-level message other than "success" passes the server's error_code
                    // and error_msg from data to the callback.
                    if (!"success".equals(message)) {
                        if (callback != null) {
                            callback.onFailure(data.optInt("error_code"), data.optString("error_msg"));
                        }
                        break;
                    }
                    if (callback != null) {
                        // A missing can_be_paid counts as false, which gives -1.
                        boolean canBePaid = data.optBoolean("can_be_paid", false);
                        if (canBePaid) {
                            callback.onFailure(0, "当前用户可支付");
                        } else {
                            callback.onFailure(-1, "服务端错误,请稍后重试");
                        }
                    }
                } catch (JSONException exp) {
                    if (callback != null) {
                        callback.onFailure(-1, "解析服务端响应结果异常,请稍后重试");
                        Log.e("GameSDK", "MSG_PAY_SUPPORT_RESULT: exception is " + Log.getStackTraceString(exp));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * mv视频已制作完成
     */
    public void onMvPathReady(String path) {
        // An empty or missing file only logs an error, and no callback is told.
        if (TextUtils.isEmpty(path) || !FileUtils.fileExists(path)) {
            AppLogger.error("GameSDK", "MV视频 path is null!");
            return;
        }
        // Without a task from publishMv the path is ignored.
        if (mvTask == null) return;
        // The path is recorded on the task before either upload route is chosen.
        mvTask.mediaPaths.add(path);
        //上传视频
        if (DeviceInfo.getMediaInfo(path).durationMs >= DateUtils.MINUTE_IN_MILLIS || new File(path).length() >= 314572800L) {
            //超出时长或大小限制，交由 MV 发布流程处理
            GameSdk.getInstance().startMvUpload(mvCallback, mvTask);
        } else {
            //未超出限制，上传抖音
            uploadVideoToDouyin(3, path);
        }
    }

    /**
     * 处理 Activity 返回的结果（支付、实名、登录、绑定、切换账号、分享等）
     *
     * @param data 包含 Activity 传递数据的 Intent，包含 result_code（结果类型）、error_code（错误码）、error_msg（错误信息）
     */
    public void handleActivityResult(Intent data) {
        // A null Intent is ignored, which covers a result Activity that returned no data.
        if (data == null) return;
        // Read before routing, because clearPending can set activityRef to null.
        Activity activity = activityRef == null ? null : activityRef.get();
        String resultCode = data.getStringExtra("result_code");
        // A missing error_code reads as 0, which every branch below treats as success.
        int code = data.getIntExtra("error_code", 0);
        String errorMsg = data.getStringExtra("error_msg");
        if ("result_pay".equals(resultCode)) {
            handlePayResult(data, code);
        } else if ("authentication".equals(resultCode)) {
            handleAuthResult(data, code);
        } else if ("login".equals(resultCode)) {
            if (code == 0) {
                // The user is read as a Parcelable; a missing extra passes null to onLoginSuccess.
                LoginResultParser user = data.getParcelableExtra("user");
                onLoginSuccess(activity, user);
            } else {
                // A null message becomes empty before it reaches the callback.
                onLoginFail(code, TextUtil.emptyIfNull(errorMsg));
            }
        } else if ("visitor_bind".equals(resultCode)) {
            String errmsg = data.getStringExtra("error_msg");
            ApiException err = new ApiException(code, errmsg);
            if (code == 0) {
                LoginResultParser user = data.getParcelableExtra("user");
                // The bound user is saved before onBindSuccess runs its toast and events.
                AppData.getInstance().updateUser(user, true);
                onBindSuccess(user, code, errmsg);
            } else {
                onBindFail(err);
            }
        } else if ("switch_account".equals(resultCode)) {
            // With no switch pending, the result is dropped without the toast or events.
            if (switchCallback != null) {
                if (code == 0) {
                    LoginResultParser user = data.getParcelableExtra("user");
                    onSwitchSuccess(activity, user);
                } else {
                    onSwitchFail(code, data.getStringExtra("error_msg"));
                }
            }
        } else if ("dy_share_success".equals(resultCode)) {
            //抖音分享成功
            handleShareSuccess(data);
        } else if ("dy_share_fail".equals(resultCode)) {
            //抖音分享失败
            handleShareFail(data, code);
        } else if ("guest_fail_real_name_suc".equals(resultCode)) {
            // 登录前实名回调
            Logger.log("GameSDK",
                    "ACTIVITY_RESULT_CODE_GUEST_CREATE_FIAL_REAL_NAME_SUC : errCode:" + code);
            // After a successful real-name step the guest login is retried from the application
            // context; its result comes back as message 10 or 11.
            if (code == 0) {
                LoginApi.guestLogin(getContext(), handler);
            }
        } else if ("activity_result_code_share_mv".equals(resultCode)) {
            // Routes to onMvResult, which exports on 0 or ends the MV flow on any other code.
            onMvResult(code, data.getStringExtra("error_msg"));
        }
    }

    /**
     * Carries the canBePaid result from the worker thread to case -1003. message is "" when the
     * post failed.
     */
    static final class PaySupportMessage {
        FailureListener callback;
        String message;
    }

    /**
     * Built in pay's success callback and read by case -1002. Weak references keep a queued
     * message from holding the Activity or callback.
     */
    static final class CreateOrderMessage {
        WeakReference<Activity> activityRef;
        String orderId;
        String payWay;
        WeakReference<ErrorListener> callbackRef;
        String orderInfo;
    }

    /**
     * 上传录屏视频到抖音分享
     *
     * @param type 上传类型
     * @param path 录屏视频路径
     */
    private void uploadVideoToDouyin(final int type, final String path) {
        // The outcome is only logged and reported. No game callback is called from here.
        EventReporter.reportEvent("Light_GAME", "upload_record_screen_video", "client_start_upload_video_to_douyin");
        RequestManager.getInstance().uploadVideo(getContext(), ApiUrls.UPLOAD_VIDEO_URL, path, type, null, new ResponseCallback() {
            @Override
            public void onFailure(applog.net.ApiException e) {
                EventReporter.reportEvent("Light_GAME", "upload_record_screen_video", "client_upload_video_result", "fail", e.getCode());
                // 30000 resets share_count to 0, the same as in the type 2 share failure.
                if (e.getCode() == 30000) {
                    //重置分享次数
                    getInstance().getPrefs().edit().putInt("share_count", 0).apply();
                }
                logAccount("视频上传失败---code =" + e.getCode() + " msg=" + e.getDetail());
            }

            @Override
            public void onSuccess(String response) {
                EventReporter.reportEvent("Light_GAME", "upload_record_screen_video", "client_upload_video_result", "success");
                logAccount("视频上传成功---type =" + type);
                // Only MV uploads (type 3) delete the local file after success. Recorded videos
                // (type 1) are kept.
                if (type == 3) {
                    //清除本地视频
                    File file = new File(path);
                    if (file.exists()) {
                        boolean delete = file.delete();
                        logAccount(delete
                                ? "视频上传成功,删除视频成功" : "视频上传成功,删除视频失败");
                    }
                }
            }
        });
    }

    @Override
    public String getSdkName() {
        // Fixed name reported to the base SDK.
        return "light_game_sdk";
    }

    @Override
    public int getSdkVersion() {
        // Fixed version number reported to the base SDK.
        return 162;
    }

    public static GameSdk getInstance() {
        // The static field is read once into a local, so the check and the return use the same
        // value.
        GameSdk instance = GameSdk.instance;
        // Calls before init fail fast with this exception instead of returning null.
        if (instance == null) throw new IllegalArgumentException("GameSdk not init");
        return instance;
    }

    //通知发布成功并开始合成 MV 视频
    public void onMvPublished() {
        // The caller hears success (code 0) before the export starts, and the callback is cleared;
        // later export results do not reach it.
        if (mvCallback != null) {
            PublishErrorMessages publishError = new PublishErrorMessages();
            publishError.setCode(0);
            publishError.setDetail("内容发布成功");
            mvCallback.onPublishError(publishError);
            mvCallback = null;
        }

        EventReporter.reportEvent("Light_GAME", "mv_editing", "call_rmv_editing");
        // Export progress is only logged. On success the path goes to onMvPathReady, which uses
        // mvTask from publishMv.
        MvEditor.getInstance().exportVideo(new MvEditor.ExportListener() {
            @Override
            public void onProgress(float progress) {
                AppLogger.info("GameSDK", "视频合成中.." + progress);
            }

            @Override
            public void onSuccess(String path) {
                AppLogger.info("GameSDK", "视频合成成功.：" + path);
                onMvPathReady(path);
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

}

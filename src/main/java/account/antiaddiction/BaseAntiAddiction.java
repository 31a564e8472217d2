/*
 * Holds the timing engine shared by the account limit: a per-second play-time countdown and a
 * one-shot wait until 22:00, both posted on the AuthHandler. A subclass supplies the remaining
 * minutes, the saved status, stop and the dialog hook, and starts the countdown through
 * startGuestAntiAddiCount or startTeenageAntiAddiCount. When the app returns to the foreground
 * after a background stop, an unfinished 22:00 wait is paused and message 101 sends a heartbeat
 * query whose reply restarts the wait from the server time. Three flags make the start-up dialogs
 * show once and keep the countdown from starting after 22:00.
 */
package account.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.LoginResultParser;

import ads.sdk.AntiAddictionConfig;
import app.login.data.AppData;
import f.g.b.f.d.errors.AntiAddictionErrorMessages;
import f.g.b.f.d.model.AccountStatusInfo;
import f.g.b.f.d.tracking.AntiAddictionLogger;
import f.g.b.f.d.userinfo.PlayTimeInfo;
import f.g.b.f.d.userinfo.RealNameInfo;
import login.request.ApiRequest;
import sdk.util.AuthHandler;
import sdk.util.ColorUtils;
import sdk.util.Logger;

import java.util.Calendar;

/**
 * 账号防沉迷
 */
public abstract class BaseAntiAddiction implements RealNameManager.ActivityListener, AuthHandler.LoginView {
    protected Context context;

    protected AuthHandler handler;
    AntiAddictionApi api;
    //剩余时间（秒）
    int remainingTime;
    //已经统计的时间（秒）
    int elapsedSeconds;
    /**
     * State of the per-second countdown; the subclass pauses only from START and resumes only from
     * PAUSE, so FINISH stops both.
     */
    RealNameManager.CountState countState;
    /**
     * Wall-clock milliseconds of the last move to the background; it stays 0 until the first one,
     * which keeps onActivityResumed from restarting anything before that.
     */
    private long lastBackgroundTime;
    /**
     * State of the 22:00 wait, null until it first starts; a FINISH wait is not restarted on
     * resume.
     */
    private RealNameManager.CountState timeCountState;
    /**
     * True until the first countdown start or first-start guide; after that, zero remaining time
     * ends the countdown on its first tick instead of showing a guide.
     */
    private boolean guideRealNameFirst = true;
    /**
     * True until the first 22:00 check; only that check shows a dialog directly when the time is
     * already outside the window.
     */
    private boolean firstTill22PointCheck = true;
    /**
     * While true, startCountRemainingTime returns without starting the countdown.
     */
    boolean till22PointShowing = false;

    RealNameManager manager;

    protected LoginResultParser currentUser;
    Runnable countRunnable;
    Runnable till22PointRunnable;
    Runnable delay10MinRunnable;

    /**
     * isVerified carries the heartBeat flag so the reply handlers can tell a heartbeat from the
     * first query; a null user or a non-account login is queried as DEVICE without user id or
     * token.
     */
    private void requestAntiAddictionInfo(boolean heartBeat) {
        Logger.d("BaseAntiAddi", "getAntiAddictionInfo() :heartBeatRequest :" + heartBeat);
        AccountStatusInfo statusInfo = new AccountStatusInfo();
        statusInfo.isVerified = heartBeat;
        AccountStatusInfo.IdentityType identityType;
        LoginResultParser user = AppData.getInstance().getCurrentUser();
        if (user != null && user.isAccountLogin) {
            statusInfo.token = user.token;
            statusInfo.userId = user.userId;
            identityType = AccountStatusInfo.IdentityType.ACCOUNT;
        } else {
            identityType = AccountStatusInfo.IdentityType.DEVICE;
        }
        statusInfo.identityType = identityType;
        api.requestAntiAddictionInfo(handler, statusInfo);
    }

    /**
     * 读取防沉迷信息
     */
    protected abstract PlayTimeInfo loadAntiAddictionInfo();

    /**
     * Uses the default time zone. From 8:00 to 21:59:59 it returns the milliseconds until 22:00,
     * otherwise 0. Example: 21:30:15 gives (0*3600 + 29*60 + 45)*1000 = 1785000, which is 29
     * minutes 45 seconds. The product is formed in int and is at most 50400000, at 8:00:00.
     */
    public static long getRemainTimeTill22Point(long serverTimesamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(serverTimesamp);
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMin = calendar.get(Calendar.MINUTE);
        int curSecond = calendar.get(Calendar.SECOND);
        Logger.d("BaseAntiAddi", "cur time hour:" + curHour + ",:" + curMin + ",:" + curSecond);
        long remainTimeInMllis = 0L;
        if (curHour >= 8 && curHour < 22) {
            remainTimeInMllis = ((22 - curHour - 1) * 60 * 60 + (60 - curMin - 1) * 60 + (60 - curSecond)) * 1000;
        }
        Logger.d("BaseAntiAddi", "remainTimeTill22Point() remainTotalTime:" + remainTimeInMllis);
        return remainTimeInMllis;
    }

    void startTimeCountTill22Point(long serverTime) {
        Logger.d("BaseAntiAddi", "startTimeCountTill22Point() serverTime:" + serverTime);
        // serverTime is in seconds; when it is 0 the device clock is used instead.
        long serverTimestamp = serverTime * 1000;
        long remainTimeCountTill22 = getRemainTimeTill22Point(serverTimestamp == 0 ? System.currentTimeMillis() : serverTimestamp);
        // The first check outside the window acts at once: unverified users where real name is not
        // optional go to login with 107, others get onAntiAddictionLimit when there is no user or
        // dialog 201 when there is. Then timers stop and the flags keep the countdown and the
        // real-name guide from starting.
        if (firstTill22PointCheck && remainTimeCountTill22 == 0) {
            if (currentUser == null) {
                Logger.d("BaseAntiAddi", "startTimeCountTill22Point()  user == null, firstTill22PointCheck:" + firstTill22PointCheck);
                RealNameInfo curInfo = manager.getLocalRealNameInfo();
                if (!curInfo.isRealNameValid && !AntiAddictionConfig.getInstance().isDeviceRealNameOptional()) {
                    MobileActivity.startLogin(context, 17, null, false, null, false, 107);
                } else {
                    onAntiAddictionLimit(context, true, curInfo.isRealNameValid);
                }
            } else {
                Logger.d("BaseAntiAddi", "startTimeCountTill22Point()  user != null, firstTill22PointCheck:" + firstTill22PointCheck);
                if (!currentUser.realNameValid && !AntiAddictionConfig.getInstance().isAccountRealNameOptional()) {
                    if(ApiRequest.LoginType.LOGIN_TYPE_GUEST.getValue().equals(currentUser.loginType)){
                        MobileActivity.startLogin(context, 17, null, false, null, false, 107);
                    }else{
                        MobileActivity.startLogin(context, 17, null, false, null, false, 107);
                    }
                } else {
                    ApiRequest.LoginType.LOGIN_TYPE_GUEST.getValue().equals(currentUser.loginType);
                    openMobileActivity(context, 201);
                }
            }
            stop();
            firstTill22PointCheck = false;
            till22PointShowing = true;
            guideRealNameFirst = false;
            return;
        }
        // On later checks a zero delay still posts the runnable, which then runs with no wait and
        // reports through handleTimeCount22PointFinished.
        if (remainTimeCountTill22 == 0) {
            till22PointShowing = true;
        }

        // Created once and reused, so stop and pauseTill22PointCount remove the same instance.
        if (till22PointRunnable == null) {
            till22PointRunnable = new Runnable() {
                @Override
                public void run() {
                    till22PointShowing = true;
                    handleTimeCount22PointFinished();
                }
            };
        }

        firstTill22PointCheck = false;
        handler.postDelayed(till22PointRunnable, remainTimeCountTill22);
        timeCountState = RealNameManager.CountState.START;
    }

    protected void openMobileActivity(Context context, int type) {
    }

    private void handleTimeCount22PointFinished() {
        Logger.d("BaseAntiAddi", "handleTimeCount22PointFinished()");
        // Nothing is reported while the app is in the background; timeCountState then stays START,
        // so the next return to the foreground sends a heartbeat that checks again.
        if (ColorUtils.isAppForeground(context)) {
            Logger.d("BaseAntiAddi", "handleTimeCount22PointFinished() CountDownState finish. and callback to CP ");
            if (manager.realNameNotifier != null) {
                AntiAddictionErrorMessages error = new AntiAddictionErrorMessages();
                error.setCode(-5002);
                manager.realNameNotifier.onError(error);
                AntiAddictionLogger.reportInformTimeUp();
            }
            timeCountState = RealNameManager.CountState.FINISH;
        }
    }

    protected abstract int getRemainingTime();


    void queryAntiAddictionInfo(){
        requestAntiAddictionInfo(false);
    }

    // 开始游客防沉迷计时
    void startGuestAntiAddiCount() {
        Logger.d("BaseAntiAddi", "startGuestAntiAddiCount()");
        startCountRemainingTime();
    }

    // 开始青少年防沉迷计时
    void startTeenageAntiAddiCount() {
        Logger.d("BaseAntiAddi", "startTeenageAntiAddiCount()");
        startCountRemainingTime();
    }

    protected abstract void stop();

    /**
     * Runs for every reply before the subclass handler. A reply without a limit resets the
     * manager; only heartbeat replies, with isVerified set, restart the 22:00 wait here.
     */
    private void handleAntiAddiInfo(Message msg) {
        switch (msg.what) {
            case 10: // MSG_OK
                if (msg.obj instanceof AccountStatusInfo) {
                    AccountStatusInfo statusInfo = (AccountStatusInfo) msg.obj;
                    if (!statusInfo.hasTimeLimit()) {
                        Logger.d("BaseAntiAddi", "MSG_OK handleAntiAddiInfo() antiEnable：false");
                        RealNameManager.getInstance().reset();
                        return;
                    }
                    if (!statusInfo.isVerified) {
                        return;
                    }
                    startTimeCountTill22Point(statusInfo.timestamp);
                }
                break;
            case 11: // MSG_ERROR
                if (msg.obj instanceof AccountStatusInfo) {
                    AccountStatusInfo statusInfo = (AccountStatusInfo) msg.obj;
                    // On failure the limit check reads the manager's stored info instead of the
                    // response.
                    if (!RealNameManager.getInstance().getAntiAddiInfo().hasTimeLimit()) {
                        Logger.d("BaseAntiAddi", "MSG_ERROR handleAntiAddiInfo() antiEnable：false");
                        RealNameManager.getInstance().reset();
                        return;
                    }
                    if (!statusInfo.isVerified) {
                        return;
                    }
                    startTimeCountTill22Point(statusInfo.timestamp);
                }
                break;
            default:
                break;
        }
    }

    private void startCountRemainingTime() {
        // getRemainingTime is in minutes; 90 becomes 5400 seconds.
        remainingTime = getRemainingTime() * 60;
        Logger.d("BaseAntiAddi", "startCountRemainingTime() remainingTime:" + remainingTime + ",till22PointShowing:" + till22PointShowing);
        if (till22PointShowing) {
            Logger.d("BaseAntiAddi", "startCountRemainingTime() till22PointShowing true return .");
            return;
        }
        // A session that starts with no time left shows a guide or dialog once instead of
        // counting. With no user, the device's local real-name info chooses between login 105 and
        // onAntiAddictionLimit.
        if (guideRealNameFirst && remainingTime == 0) {
            Logger.d("BaseAntiAddi", "启动 剩余时间为0->优先引导去实名，实名完成之后 再展示防沉迷弹窗");
            if (currentUser == null) {
                RealNameInfo curInfo = manager.getLocalRealNameInfo();
                if (!curInfo.isRealNameValid && !AntiAddictionConfig.getInstance().isDeviceRealNameOptional()) {
                    MobileActivity.startLogin(context, 17, null, false, null, false, 105);
                } else {
                    onAntiAddictionLimit(context, false, curInfo.isRealNameValid);
                }
                return;
            }
            // Where real name is required, unverified guests go to login 104 and other unverified
            // users to 105. Unverified guests otherwise get dialog 206, and everyone else gets 203
            // or 204 by the saved holiday flag.
            if (!currentUser.realNameValid && !AntiAddictionConfig.getInstance().isAccountRealNameOptional()) {
                if (ApiRequest.LoginType.LOGIN_TYPE_GUEST.getValue().equals(currentUser.loginType)) {
                    MobileActivity.startLogin(context, 17, null, false, null, false, 104);
                } else {
                    MobileActivity.startLogin(context, 17, null, false, null, false, 105);
                }
            } else if (!currentUser.realNameValid && ApiRequest.LoginType.LOGIN_TYPE_GUEST.getValue().equals(currentUser.loginType)) {
                openMobileActivity(context, 206);
            } else {
                PlayTimeInfo playTimeInfo = loadAntiAddictionInfo();
                openMobileActivity(context, playTimeInfo.isHoliday ? 203 : 204);
            }
            guideRealNameFirst = false;
            return;
        }

        // Created once, so stop and the lifecycle callbacks remove the same instance.
        if (countRunnable == null) {
            countRunnable = new Runnable() {
                @Override
                public void run() {
                    elapsedSeconds = elapsedSeconds + 1;
                    // Example: with remainingTime 5400 the runnable finishes on its 5400th tick,
                    // about 90 minutes after start if the app stays in front.
                    if (elapsedSeconds >= remainingTime) {
                        onCountDownFinished();
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            };
        }
        // Reset before posting, so every start counts from zero, with one tick pending at a time.
        elapsedSeconds = 0;
        guideRealNameFirst = false;
        countState = RealNameManager.CountState.START;
        handler.removeCallbacks(countRunnable);
        handler.postDelayed(countRunnable, 1000);
    }

    /**
     * Empty here; called with isFirst true from the 22:00 check and false from the countdown
     * start.
     */
    public void onAntiAddictionLimit(Context context, boolean isFirst, boolean hasPassRealName) {

    }

    private void onCountDownFinished() {
        Logger.d("BaseAntiAddi", "startCountRemainingTime() CountDownState finish. and callback to CP ");
        // The manager is told to finish and FINISH is set even without a notifier; FINISH keeps
        // the subclass lifecycle callbacks from resuming the countdown.
        if (manager.realNameNotifier != null) {
            AntiAddictionErrorMessages error = new AntiAddictionErrorMessages();
            // 未实名游客与其他用户返回不同的错误码
            error.setCode(currentUser != null && !currentUser.realNameValid
                    && ApiRequest.LoginType.LOGIN_TYPE_GUEST.getValue().equals(currentUser.loginType) ? -5004 : -5001);
            manager.realNameNotifier.onError(error);
            AntiAddictionLogger.reportInformTimeUp();
        }
        manager.finishAntiAddiction();
        countState = RealNameManager.CountState.FINISH;
    }

    private void pauseTill22PointCount() {
        handler.removeCallbacks(till22PointRunnable);
        timeCountState = RealNameManager.CountState.PAUSE;
    }

    private void restartTimeCount() {
        // The old wait is removed before the heartbeat so the delay posted from its reply is the
        // only one pending.
        pauseTill22PointCount();
        handler.sendEmptyMessage(101);
    }

    @Override
    public void handleMessage(Message msg) {
        // The subclass calls this first from its own handleMessage; 101 comes from
        // restartTimeCount.
        switch (msg.what) {
            case 101: // MSG_CHECK_ANTI_ADDI_INFO
                Logger.d("BaseAntiAddi", "MSG_CHECK_ANTI_ADDI_INFO");
                requestAntiAddictionInfo(true);
                break;
            case 10:
            case 11:
                handleAntiAddiInfo(msg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (ColorUtils.isAppForeground(activity)) {
            // Restarts only a 22:00 wait that has started and not finished, and only after at
            // least one background stop has been recorded.
            if (timeCountState != null && timeCountState != RealNameManager.CountState.FINISH) {
                if (lastBackgroundTime != 0) {
                    long remainTime = System.currentTimeMillis() - lastBackgroundTime;
                    if (remainTime > 0) {
                        Logger.d("BaseAntiAddi", "onActivityResumed() restartTimeCountTill22Hour();");
                        restartTimeCount();
                    }
                }
            }

        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.d("BaseAntiAddi", "onActivityStopped：checkCurAppForeGround：" + ColorUtils.isAppForeground(activity));
        if (!ColorUtils.isAppForeground(activity)) {
            Logger.d("BaseAntiAddi", "onActivityStopped()");
            // Recorded only when isAppForeground reports the app is no longer in front.
            lastBackgroundTime = System.currentTimeMillis();
        }
    }
}

/*
 * Runs the play-time limit for the signed-in user on top of BaseAntiAddiction. handleAntiAddi
 * skips adults with a valid real name and otherwise queries the server. The reply reaches
 * handleMessage, where the base class handles it first and this class then acts only on
 * non-heartbeat replies. It saves the returned minutes and holiday flag through
 * AntiAddictionConfig, then starts the guest or teenage countdown and, where night play is not
 * allowed, the wait until 22:00. Lifecycle callbacks from RealNameManager pause the countdown when
 * the app leaves the foreground, save what is left, and resume it on return.
 */
package account.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.LoginResultParser;

import ads.sdk.AntiAddictionConfig;
import ads.sdk.GameSdk;
import app.login.data.AppData;
import common.config.AppConfig;
import f.g.b.f.d.model.AccountStatusInfo;
import f.g.b.f.d.userinfo.PlayTimeInfo;
import login.fragment.RealNameAuthFragment;
import login.request.ApiRequest;
import sdk.util.AuthHandler;
import sdk.util.ColorUtils;
import sdk.util.Logger;

import org.json.JSONObject;

/**
 * 包含注册和登录用户的账号防沉迷
 */
public class AccountAntiAddiction extends BaseAntiAddiction {
    /**
     * manager is assigned before init because init registers this instance with it for activity
     * callbacks.
     */
    AccountAntiAddiction(RealNameManager manager) {
        this.manager = manager;
        init();
    }

    private void init() {
        // The handler is built on the main looper with this object as its target, so the posted
        // countdown runnables run on the main thread.
        handler = new AuthHandler(Looper.getMainLooper(), this);
        context = GameSdk.getInstance().getContext();
        api = new AntiAddictionApi(context);
        manager.addListener(this);
    }

    /**
     * Stores the server status before the limit check. This lets a later failed request
     * (handleAntiAddiInfoFail) fall back to it. Account logins are keyed by user id and all others by
     * device id.
     */
    private void handleAntiAddictionInfo(AccountStatusInfo info) {
        PlayTimeInfo status = new PlayTimeInfo();
        status.remainingTime = info.remainingTime;
        status.isHoliday = info.isHoliday;
        if (info.identityType == AccountStatusInfo.IdentityType.ACCOUNT) {
            status.userId = info.userId;
        } else {
            status.userId = AppConfig.getDeviceId();
        }
        Logger.d("AccountAntiAddi", "handle AntiAddictionInfo:" + status.toJson().toString());
        AntiAddictionConfig.getInstance().saveAntiAddictionInfo(status.toJson().toString());

        if (!info.hasTimeLimit()) {
            Logger.d("AccountAntiAddi", "handleAntiAddiInfo() antiEnable：false");
            return;
        }
        handleRealNameCheckResult(info);
    }

    /**
     * On a failed query the limit decision uses the last saved status instead of the response, but
     * info is still passed on; a zero timestamp in it makes the 22:00 check use the device clock.
     */
    private void handleAntiAddiInfoFail(AccountStatusInfo info) {
        PlayTimeInfo status = loadAntiAddictionInfo();
        if (!status.hasTimeLimit()) {
            Logger.d("AccountAntiAddi", "handleAntiAddiInfo() antiEnable：false");
            return;
        }
        handleRealNameCheckResult(info);
    }

    /**
     * 根据实名校验结果处理弹框显示
     */
    private void handleRealNameCheckResult(AccountStatusInfo info) {
        LoginResultParser user = AppData.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        // Unverified guests get only the play-time countdown and no 22:00 limit; an adult who is
        // not an unverified guest falls through both branches and gets no timer at all.
        if (!user.realNameValid && ApiRequest.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType)) {
            // 未实名的游客
            startGuestAntiAddiCount();
            return;
        }
        if (!user.isAdult) {
            // Cleared first so a flag left from an earlier run does not block the new countdown;
            // startTimeCountTill22Point may set it again.
            till22PointShowing = false;
            boolean canPlayIn22To8Flag;
            if (!user.realNameValid) {
                canPlayIn22To8Flag = AntiAddictionConfig.getInstance().unverifiedCanPlayIn22To8();
            } else {
                canPlayIn22To8Flag = AntiAddictionConfig.getInstance().verifiedCanPlayIn22To8();
            }
            Logger.d("AccountAntiAddi", "handleRealNameCheckResult() realname false, account CanPlayIn22To8：" + canPlayIn22To8Flag);
            // The 22:00 check must run before the countdown starts: when the time is already
            // outside the window it sets till22PointShowing, and startCountRemainingTime then
            // returns without starting the per-second timer.
            if (!canPlayIn22To8Flag) {
                startTimeCountTill22Point(info.timestamp);
            }
            startTeenageAntiAddiCount();
        }
    }

    /**
     * If parsing the saved string throws, for example when nothing has been saved yet, the caller
     * gets a new default PlayTimeInfo.
     */
    protected PlayTimeInfo loadAntiAddictionInfo() {
        PlayTimeInfo playTimeInfo = new PlayTimeInfo();
        String curInfo = AntiAddictionConfig.getInstance().getAntiAddictionInfo();
        try {
            playTimeInfo = PlayTimeInfo.fromJson(new JSONObject(curInfo));
        } catch (Exception e) {
            Logger.e("AccountAntiAddi", "getRemainingTime() JSONException:" + Log.getStackTraceString(e));
        }
        return playTimeInfo;
    }

    @Override
    public void handleMessage(Message msg) {
        // The base class handles the same reply first, including heartbeat restarts and the
        // manager reset when no limit applies; the isVerified checks below leave heartbeat replies
        // to it.
        super.handleMessage(msg);
        switch (msg.what) {
            case 10: // MSG_OK
                if (msg.obj instanceof AccountStatusInfo) {
                    AccountStatusInfo statusInfo = (AccountStatusInfo) msg.obj;
                    if (statusInfo.isVerified) {
                        return;
                    }
                    handleAntiAddictionInfo(statusInfo);
                }
                break;
            case 11: // MSG_ERROR
                if (msg.obj instanceof AccountStatusInfo) {
                    AccountStatusInfo statusInfo = (AccountStatusInfo) msg.obj;
                    if (statusInfo.isVerified) {
                        return;
                    }
                    handleAntiAddiInfoFail(statusInfo);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getRemainingTime() {
        // The result is in minutes and startCountRemainingTime multiplies it by 60. The saved
        // value comes from the server or from onActivityStopped, so a paused session restarts with
        // its reduced time.
        PlayTimeInfo status = loadAntiAddictionInfo();
        int remainingTime = status.remainingTime;
        // When the saved value is -1, a guest gets 60 minutes (a 3600-second countdown) and any
        // other login 90; currentUser must already be set by handleAntiAddi.
        if (remainingTime == -1) {   // -1 表示没有剩余时长记录
            if (ApiRequest.LoginType.LOGIN_TYPE_GUEST.getValue().equals(currentUser.loginType)) {   // 游客
                remainingTime = 60;
            } else {
                remainingTime = 90;
            }
        }
        Logger.d("AccountAntiAddi", "getRemainingTime:" + remainingTime);
        return remainingTime;
    }

    void handleAntiAddi() {
        // Refreshes currentUser, which getRemainingTime and the base class's dialog choices read
        // later.
        currentUser = AppData.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }
        // Verified adults have no limit, so no query is sent and no timer starts.
        if (currentUser.realNameValid && currentUser.isAdult) {
            Logger.d("AccountAntiAddi", "handleAntiAddi() real name valid and adult true return .");
            return;
        }

        queryAntiAddictionInfo();

    }

    @Override
    protected void stop() {
        Logger.d("AccountAntiAddi", "stop() -- 账号防沉迷服务");
        // Either runnable may not exist yet, hence the null checks before removing it.
        if (countRunnable != null) {
            handler.removeCallbacks(countRunnable);
        }

        if (till22PointRunnable != null) {
            handler.removeCallbacks(till22PointRunnable);
        }
    }

    protected void removeDelay10MinRunnable() {
        if(delay10MinRunnable == null){
            return;
        }
        Logger.d("AccountAntiAddi","removeDelay10MinRunnable:"+delay10MinRunnable);
        handler.removeCallbacks(delay10MinRunnable);
    }

    void showRealNameGuide(Activity activity){
        // The fragment is pushed only when activity is a MobileActivity; for any other activity
        // nothing happens.
        Bundle extra = new Bundle();
        extra.putString("result_code", "guest_fail_real_name_suc");// 假装是实名失败，添加实名引导
        extra.putInt("error_code", 0);
        extra.putBoolean("can_not_closed",false);
        extra.putBoolean("from_login",true);// 从登入页面到实名
        extra.putInt("real_name_type", 103);
        if(activity instanceof  MobileActivity){
            ((MobileActivity)activity).pushFragment(RealNameAuthFragment.newInstance(extra));
        }
    }

    @Override
    protected void openMobileActivity(Context context, int type) {
        MobileActivity.startWithType(context, type);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The base class runs first and may restart the 22:00 check; this part resumes the
        // per-second countdown only if onActivityStopped paused it.
        super.onActivityResumed(activity);
        Logger.d("AccountAntiAddi", "onActivityResumed:countStart:" + countState + ",foreground:" + ColorUtils.isAppForeground(activity));
        if (ColorUtils.isAppForeground(activity)) {
            if (countState == RealNameManager.CountState.PAUSE) {
                // elapsedSeconds was zeroed and remainingTime reduced at pause, so ticking resumes
                // against what was left.
                handler.postDelayed(countRunnable, 1000);
                countState = RealNameManager.CountState.START;
            }

        }
    }

    /**
     * Runs only when the whole app leaves the foreground during a count. It stops ticking, reduces
     * remainingTime by elapsedSeconds, restarts elapsedSeconds from zero and saves the result in
     * minutes; for example, 5400 - 600 leaves 4800 seconds and stores 80.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        Logger.d("AccountAntiAddi", "onActivityStopped:countStart:" + countState + ",foreground:" + ColorUtils.isAppForeground(activity));
        if (!ColorUtils.isAppForeground(activity)) {
            if (countState == RealNameManager.CountState.START) {
                handler.removeCallbacks(countRunnable);
                countState = RealNameManager.CountState.PAUSE;
                PlayTimeInfo playTime = loadAntiAddictionInfo();
                remainingTime -= elapsedSeconds;
                elapsedSeconds = 0;
                // Integer division drops any part minute: 4830 seconds also stores 80, so the next
                // start gets 80 minutes.
                playTime.remainingTime = remainingTime / 60;// 记录还有多久的防沉迷时间（分钟）
                AntiAddictionConfig.getInstance().saveAntiAddictionInfo(playTime.toJson().toString());
            }
        }
    }
}

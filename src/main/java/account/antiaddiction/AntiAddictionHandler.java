/*
 * Runs the device-level anti-addiction flow, keyed by the device id: it asks the server for the
 * device's real-name state and its play-time allowance, caches both through AntiAddictionConfig
 * and RealNameManager, and starts or pauses the countdowns inherited from BaseAntiAddiction.
 * Server replies arrive as messages on a main-looper AuthHandler, and handleMessage sorts them by
 * what (10 or 11) and by payload type: AccountStatusInfo for play time, ScreenRecordInfo for
 * real-name state. A real-name result either answers a waiting listener, opens the real-name
 * window, or moves on to the play-time query. checkWithLogin can hold the check back for ten
 * minutes. Activity stops and resumes forwarded by RealNameManager pause and restart the play-time
 * count, and each pause saves the time left.
 */
package account.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.LoginResultParser;

import ads.sdk.AntiAddictionConfig;
import ads.sdk.GameSdk;
import app.login.data.AppData;
import common.config.AppConfig;
import sdk.util.AuthHandler;
import sdk.util.ColorUtils;
import sdk.util.Logger;
import f.g.b.f.d.listener.RealNameListener;
import f.g.b.f.d.model.AccountStatusInfo;
import f.g.b.f.d.model.ScreenRecordInfo;
import f.g.b.f.d.userinfo.PlayTimeInfo;
import f.g.b.f.d.userinfo.RealNameInfo;

import org.json.JSONObject;

/**
 * Implements ActivityListener so that RealNameManager, which registers it in initHandler, forwards
 * activity resumes and stops to it.
 */
public class AntiAddictionHandler
        extends BaseAntiAddiction
        implements AuthHandler.LoginView, RealNameManager.ActivityListener
{
    /**
     * Becomes true once a ten-minute delay posted by checkWithLogin has run; after that,
     * checkWithLogin acts at once instead of waiting again. Nothing here sets it back to false.
     */
    private boolean delayExpired = false;
    /**
     * Holds the listener from checkRealName until a 101 result arrives, then is cleared. A second
     * checkRealName before the reply replaces the first listener, and the first one is never
     * answered.
     */
    private RealNameListener pendingCallback;

    /**
     * manager must be assigned before initHandler, because initHandler registers this handler as a
     * listener on it.
     */
    AntiAddictionHandler(RealNameManager rn)
    {
        manager = rn;
        this.initHandler();
    }

    /**
     * Asks the server for the device's real-name state; the listener gets the answer once.
     */
    public void checkRealName(RealNameListener listener)
    {
        this.pendingCallback = listener;
        this.realNameCheck(101);
    }

    /**
     * Sends a real-name status request tagged with its origin: 101 for checkRealName, 102 for the
     * automatic checks in handleDeviceRealNameCheck and checkWithLogin. The checkFromType on the
     * result decides, in handleRealNameCheckResult, whether a listener is answered.
     */
    private void realNameCheck(final int checkFromType)
    {
        Logger.info("DeviceAntiAddi", "realNameCheck() device: checkFromType:" + checkFromType);
        ScreenRecordInfo bean = new ScreenRecordInfo();
        bean.checkFromType = checkFromType;
        api.requestRealNameStatus(handler, bean);
    }

    /**
     * With no server play-time data, the time-limit flag comes from the cached PlayTimeInfo rather
     * than from bean, and only bean's timestamp is used. Nothing is written to the cache on this
     * path.
     */
    private void handleAntiAddiInfoFail(AccountStatusInfo bean)
    {
        Logger.info("DeviceAntiAddi", "handleGetAntiAddiInfoFail()");
        boolean antiEnable = loadAntiAddictionInfo().hasTimeLimit();
        if (!antiEnable)
        {
            Logger.info("DeviceAntiAddi", "handleGetAntiAddiInfoFail() antiEnable：false");
            return;
        }
        this.checkPlayWindow(bean.timestamp);
        this.startTeenageAntiAddiCount();
    }

    private void handleRealNameCheckResult(boolean autoCheckRealName, ScreenRecordInfo resRealName)
    {
        // 101: the check was requested by a caller waiting for the result
        if (101 == resRealName.checkFromType)
        {
            if (this.pendingCallback == null)
            {
                return;
            }
            // autoCheckRealName is false only for what-11 replies, which the listener receives as
            // an error carrying the server's code and message.
            if (autoCheckRealName)
            {
                this.pendingCallback.onResult(resRealName.isRealNameValid, resRealName.isAdult);
            } else
            {
                this.pendingCallback.onError(resRealName.code, resRealName.message);
            }
            this.pendingCallback = null;
            return;
        }
        // For automatic checks, a verified adult needs no limits, so nothing further runs.
        if ((resRealName.isRealNameValid) && (resRealName.isAdult))
        {
            Logger.info("DeviceAntiAddi", "handleRealNameCheckResult() realname valid, isadult true. return ");
            return;
        }
        // An unverified device sees the real-name window when config allows it. A verified minor,
        // or an unverified device with the window disabled, falls through to handleAntiAddi.
        boolean canShowRealName = !resRealName.isRealNameValid;
        if ((canShowRealName) && (AntiAddictionConfig.getInstance().isRealNameWindowEnabled()))
        {
            this.showRealNameWindow();
            Logger.info("DeviceAntiAddi", "handleRealNameCheckResult() showRealNameWindow");
            return;
        }
        this.handleAntiAddi(resRealName.isRealNameValid, resRealName.isAdult);
    }

    /**
     * The reply is cached before the time-limit test, so getRemainingTime and onAntiAddictionLimit
     * see the fresh remaining time and holiday flag even when no limit applies.
     */
    private void handleAntiAddiInfoSuccess(AccountStatusInfo bean)
    {
        Logger.info("DeviceAntiAddi", "handleGetAntiAddiInfoSuc()");

        PlayTimeInfo timeBean = new PlayTimeInfo();
        timeBean.remainingTime = bean.remainingTime;
        timeBean.userId = AppConfig.getDeviceId();
        timeBean.isHoliday = bean.isHoliday;
        Logger.info("DeviceAntiAddi", "handle AntiAddictionInfo:" + timeBean.toJson().toString());
        AntiAddictionConfig.getInstance().saveAntiAddictionInfo(timeBean.toJson().toString());

        boolean antiEnable = bean.hasTimeLimit();
        if (!antiEnable)
        {
            Logger.info("DeviceAntiAddi", "handleGetAntiAddiInfoSuc() antiEnable：false");
            return;
        }
        this.checkPlayWindow(bean.timestamp);
        this.startTeenageAntiAddiCount();
    }

    /**
     * till22PointShowing is cleared on every call, adults included, and adults stop there. For
     * minors, config says whether play is allowed right now, with separate flags for verified and
     * unverified devices. When play is not allowed, startTimeCountTill22Point starts from the
     * server timestamp.
     */
    private void checkPlayWindow(long timestamp)
    {
        this.till22PointShowing = false;
        RealNameInfo realNameInfo = manager.getLocalRealNameInfo();
        if (realNameInfo.isAdult)
        {
            return;
        }
        boolean inPlayWindow = true;
        if (!realNameInfo.isRealNameValid)
        {
            Logger.info("DeviceAntiAddi", "handleRealNameCheckResult() realname false, isadult false");

            inPlayWindow = AntiAddictionConfig.getInstance().canPlayWithoutRealName();
        } else
        {
            Logger.info("DeviceAntiAddi", "handleRealNameCheckResult() realname true, isadult false");

            inPlayWindow = AntiAddictionConfig.getInstance().canPlayWithRealName();
        }
        Logger.info("DeviceAntiAddi", "handleRealNameCheckResult() realname false, device CanPlayIn22To8：" + inPlayWindow);
        if (!inPlayWindow)
        {
            this.startTimeCountTill22Point(timestamp);
        }
    }

    /**
     * The handler is bound to the main looper, so replies and the delayed runnables posted on it
     * run on the main thread. The API client is built from the SDK's context.
     */
    private void initHandler()
    {
        this.handler = new AuthHandler(Looper.getMainLooper(), this);
        context = GameSdk.getInstance().getContext();
        api = new AntiAddictionApi(context);
        manager.addListener(this);
    }

    private void showRealNameWindow()
    {
        // Opens MobileActivity with request 17, no user and type 100.
        MobileActivity.startLogin(context, 17, null, false, null, false, 100);
    }

    /**
     * Reads the cached play-time JSON. An empty string or unparsable JSON yields a new
     * PlayTimeInfo, and parse errors are only logged.
     */
    @Override
    protected PlayTimeInfo loadAntiAddictionInfo()
    {
        PlayTimeInfo local = new PlayTimeInfo();
        String localInfoStr = AntiAddictionConfig.getInstance().getAntiAddictionInfo();
        try
        {
            JSONObject localInfoJson = TextUtils.isEmpty(localInfoStr) ? null : new JSONObject(localInfoStr);
            if (localInfoJson != null)
            {
                local = PlayTimeInfo.fromJson(localInfoJson);
            }
        }
        catch (Exception e)
        {
            Logger.error("DeviceAntiAddi", "getRemainingTime() JSONException:" + Log.getStackTraceString(e));
        }
        return local;
    }

    /**
     * Picks the limit screen: a child gets 201 inside the limit time and 202 otherwise; everyone
     * else gets 203 when the cached info marks a holiday and 204 on other days.
     */
    @Override
    public void onAntiAddictionLimit(Context context, boolean isChild, boolean isInLimitTime)
    {
        if (isChild)
        {
            MobileActivity.startWithType(context, isInLimitTime ? 201 : 202);
        }
        else
        {
            MobileActivity.startWithType(context, this.loadAntiAddictionInfo().isHoliday ? 203 : 204);
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Payload type decides the route. AccountStatusInfo carries play-time data and is handled
        // and finished here, and is ignored when isVerified is true. ScreenRecordInfo carries a
        // real-name result and goes on to handleRealNameCheckResult. Any other what or payload is
        // dropped.
        super.handleMessage(msg);
        boolean autoCheckRealName = true;
        ScreenRecordInfo res = null;
        switch (msg.what)
        {
            case 11:
                if ((msg.obj instanceof AccountStatusInfo))
                {
                    AccountStatusInfo bean = (AccountStatusInfo)msg.obj;
                    if (bean.isVerified)
                    {
                        return;
                    }
                    this.handleAntiAddiInfoFail(bean);
                    return;
                }
                else
                {
                    if (!(msg.obj instanceof ScreenRecordInfo))
                    {
                        return;
                    }
                    res = (ScreenRecordInfo)msg.obj;
                    autoCheckRealName = false;
                }
                break;
            case 10:
                if ((msg.obj instanceof AccountStatusInfo))
                {
                    AccountStatusInfo bean = (AccountStatusInfo)msg.obj;
                    if (bean.isVerified)
                    {
                        return;
                    }
                    this.handleAntiAddiInfoSuccess(bean);
                    return;
                }
                else
                {
                    if (!(msg.obj instanceof ScreenRecordInfo))
                    {
                        return;
                    }
                    res = (ScreenRecordInfo)msg.obj;
                    // Only a what-10 real-name result is persisted, which also refreshes the
                    // app-log header through saveRealNameInfo. A what-11 result is passed on
                    // without being saved.
                    RealNameInfo realNameInfo = new RealNameInfo();
                    realNameInfo.deviceId = AppConfig.getDeviceId();
                    realNameInfo.isRealNameValid = res.isRealNameValid;
                    realNameInfo.isAdult = res.isAdult;
                    Logger.info("DeviceAntiAddi", "handleDeviceRealNameCheck() " + realNameInfo.toJson().toString());

                    RealNameManager.getInstance().saveRealNameInfo(realNameInfo);
                }
                break;
            default:
                return;
        }
        handleRealNameCheckResult(autoCheckRealName, res);
    }

    /**
     * The two flags are only logged; the call always continues to the inherited
     * queryAntiAddictionInfo.
     */
    void handleAntiAddi(boolean resRealNameValid, boolean isAdult)
    {
        Logger.info("DeviceAntiAddi", "handleAntiAddi()，resRealNameValid:" + resRealNameValid + ",isAdult:" + isAdult);

        this.queryAntiAddictionInfo();
    }

    @Override
    protected int getRemainingTime()
    {
        PlayTimeInfo ati = this.loadAntiAddictionInfo();
        int remainingTime = ati.remainingTime;
        if (remainingTime == -1)
        {
            remainingTime = 90;
        }
        return remainingTime;
    }

    @Override
    protected void stop()
    {
        Logger.info("DeviceAntiAddi", "stop()");
        // Only the play-time and window countdowns are cancelled here. The 10-minute delay is
        // cancelled by removeDelay10MinRunnable.
        if (this.countRunnable != null)
        {
            this.handler.removeCallbacks(this.countRunnable);
        }
        if (this.till22PointRunnable != null)
        {
            this.handler.removeCallbacks(this.till22PointRunnable);
        }
    }

    /**
     * In sandbox mode the device check runs at once with type 102 and login is not consulted.
     * Otherwise checkWithLogin decides, and it returns early in sandbox mode, so the two paths
     * never both run.
     */
    void handleDeviceRealNameCheck()
    {
        if (AppData.getInstance().isSandboxMode())
        {
            Logger.info("DeviceAntiAddi", "handleDeviceRealNameCheck() handle no use login");

            this.realNameCheck(102);
            return;
        }
        this.checkWithLogin();
    }

    /**
     * The first call holds the real-name step back by 600000 ms, ten minutes; once delayExpired is
     * true, later calls act at once. With no signed-in user the step is a device check (102); with
     * one, it is tryLaunchRealName for that user. Each call stores its runnable in
     * delay10MinRunnable, so removeDelay10MinRunnable can cancel only the most recent one.
     */
    void checkWithLogin()
    {
        if (AppData.getInstance().isSandboxMode())
        {
            return;
        }
        // user is final so the runnable can capture it; the later launch uses the user seen when
        // the delay was posted, not whoever is signed in ten minutes later.
        final LoginResultParser user = AppData.getInstance().getCurrentUser();
        if (user == null)
        {
            if (this.delayExpired)
            {
                this.realNameCheck(102);
                return;
            }
            this.delay10MinRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    Logger.info("DeviceAntiAddi", "handleDeviceRealNameCheck() delayAntiAddiRunnable ");

                    AntiAddictionHandler.this.delayExpired = true;
                    // delayExpired is set even when hasLoginCallback is true and the follow-up is
                    // skipped.
                    if (!GameSdk.getInstance().hasLoginCallback())
                    {
                        AntiAddictionHandler.this.realNameCheck(102);
                    }

                }
            };
            this.handler.postDelayed(this.delay10MinRunnable, 600000L);
            Logger.info("DeviceAntiAddi", "handleDeviceRealNameCheck() handle use login but login fail delay 10 minutes");
        }
        else
        {
            if (this.delayExpired)
            {
                RealNameManager.getInstance().tryLaunchRealName(this.context, user, null, false);
                return;
            }
            this.delay10MinRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    Logger.info("DeviceAntiAddi", "handleDeviceRealNameCheck() delayAntiAddiRunnable ");

                    AntiAddictionHandler.this.delayExpired = true;
                    if (!GameSdk.getInstance().hasLoginCallback())
                    {
                        RealNameManager.getInstance().tryLaunchRealName(AntiAddictionHandler.this.context, user, null, false);
                    }
                }
            };
            this.handler.postDelayed(this.delay10MinRunnable, 600000L);
            Logger.info("DeviceAntiAddi", "handleDeviceRealNameCheck() handle already login but no auto login delay 10 minutes");
        }
    }

    /**
     * Cancels the pending delay, if one exists. The field keeps its reference and delayExpired is
     * not reset, so a delay that has already run still makes later checkWithLogin calls act at
     * once.
     */
    protected void removeDelay10MinRunnable()
    {
        if (this.delay10MinRunnable == null)
        {
            return;
        }
        Logger.info("DeviceAntiAddi", "removeDelay10MinRunnable:" + this.delay10MinRunnable);

        this.handler.removeCallbacks(this.delay10MinRunnable);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        super.onActivityResumed(activity);
        Logger.info("DeviceAntiAddi", "onActivityResumed:countStart:" + this.countState + ",foreground:" + ColorUtils.isForeground(activity));

        if ((ColorUtils.isForeground(activity)) && (this.countState == RealNameManager.CountState.PAUSE))
        {
            this.handler.postDelayed(this.countRunnable, 1000L);

            this.countState = RealNameManager.CountState.START;
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        super.onActivityStopped(activity);
        Logger.info("DeviceAntiAddi", "onActivityStopped:countStart:" + this.countState + ",foreground:" + ColorUtils.isForeground(activity));

        if ((!ColorUtils.isForeground(activity)) && (this.countState == RealNameManager.CountState.START))
        {
            this.handler.removeCallbacks(this.countRunnable);

            this.countState = RealNameManager.CountState.PAUSE;
            // persist the remaining play time when the app goes to the background
            PlayTimeInfo ati = this.loadAntiAddictionInfo();
            // The field keeps seconds and the saved value minutes, and the count restarts from zero.
            // For example, remaining 5400 and elapsed 1800 gives 3600 seconds, stored as 60.
            this.remainingTime -= this.elapsedSeconds;
            this.elapsedSeconds = 0;
            // Integer division drops partial minutes, so 3659 seconds are stored as 60.
            ati.remainingTime = this.remainingTime / 60;
            AntiAddictionConfig.getInstance().saveAntiAddictionInfo(ati.toJson().toString());
        }
    }
}

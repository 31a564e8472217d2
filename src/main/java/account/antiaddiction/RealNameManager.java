/*
 * Holds one process-wide coordinator for real-name and anti-addiction checks, created lazily with
 * double-checked locking on a volatile field. Its constructor builds a device-level
 * AntiAddictionHandler and an AccountAntiAddiction, registers for application activity lifecycle
 * callbacks, and forwards resumes and stops to each registered ActivityListener. Callers reach
 * both handlers through it: reading cached play time according to whether a user is signed in,
 * saving real-name results, launching the real-name screen, and stopping every timer and showing
 * the limit screen when a countdown ends.
 */
package account.antiaddiction;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.LoginResultParser;

import ads.sdk.AntiAddictionConfig;
import ads.sdk.GameSdk;
import app.login.data.AppData;
import common.config.AppConfig;
import sdk.util.ColorUtils;
import sdk.util.Logger;
import login.fragment.RealNameAuthFragment;
import login.listener.StateListener;
import login.request.ApiRequest;
import f.g.b.f.d.listener.AntiAddictionErrorListener;
import f.g.b.f.d.tracking.AntiAddictionLogger;
import f.g.b.f.d.userinfo.PlayTimeInfo;
import f.g.b.f.d.userinfo.RealNameInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameManager implements Application.ActivityLifecycleCallbacks
{
    /**
     * volatile, so a thread that sees a non-null value outside the lock also sees a fully built
     * manager.
     */
    private static volatile RealNameManager instance;
    AntiAddictionErrorListener realNameNotifier;
    private StateListener stateListener;
    private AntiAddictionHandler antiAddictionHandler;
    /**
     * The initializer runs before the constructor body, so the list already exists when the new
     * AntiAddictionHandler calls addListener.
     */
    private List<ActivityListener> listeners = new ArrayList<>();
    private AccountAntiAddiction accountHandler;
    /**
     * GameSdk must already hold a context, because the Application is fetched from it to register
     * the lifecycle callbacks.
     */
    private RealNameManager()
    {
        antiAddictionHandler = new AntiAddictionHandler(this);
        accountHandler = new AccountAntiAddiction(this);
        Application application = (Application) GameSdk.getInstance().getContext().getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
    }


    public static RealNameManager getInstance()
    {
        if (instance == null)
        {
            synchronized (RealNameManager.class)
            {
                if (instance == null)
                {
                    instance = new RealNameManager();
                }
            }
        }
        return instance;
    }

    /**
     * A signed-in user's play time comes from the account handler; without a user, the device
     * handler's cache is read.
     */
    public PlayTimeInfo getAntiAddiInfo()
    {
        if (AppData.getInstance().getCurrentUser() == null)
        {
            return antiAddictionHandler.loadAntiAddictionInfo();
        }
        return accountHandler.loadAntiAddictionInfo();
    }

    public void notifyActivity(Activity mainActivity)
    {
        this.accountHandler.showRealNameGuide(mainActivity);
    }

    public void setStateListener(StateListener stateListener)
    {
        this.stateListener = stateListener;
    }

    /**
     * The header refreshed afterwards takes its adult flag from the current user, not from the
     * info just saved.
     */
    public void saveRealNameInfo(RealNameInfo realNameInfo)
    {
        AntiAddictionConfig.getInstance().saveRealNameInfo(realNameInfo.toJson().toString());
        this.updateAppLogHeader();
    }

    public void notifyRealNameResult(boolean resRealNameValid, boolean isAdult)
    {
        this.antiAddictionHandler.handleAntiAddi(resRealNameValid, isAdult);
    }

    public AntiAddictionHandler getAntiAddictionHandler()
    {
        return this.antiAddictionHandler;
    }

    /**
     * An empty or unparsable string leaves localInfoJson null, and RealNameInfo.fromJson decides
     * what that yields. Parse errors are only printed.
     */
    public RealNameInfo getLocalRealNameInfo()
    {
        String localInfoStr = AntiAddictionConfig.getInstance().getRealNameInfo();
        JSONObject localInfoJson = null;
        try
        {
            if (!TextUtils.isEmpty(localInfoStr))
            {
                localInfoJson = new JSONObject(localInfoStr);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return RealNameInfo.fromJson(localInfoJson);
    }

    /**
     * Null listeners are ignored. The same listener added twice is called twice for each event.
     */
    void addListener(ActivityListener listener)
    {
        if (listener == null)
        {
            return;
        }
        listeners.add(listener);
    }

    public StateListener getStateListener()
    {
        return this.stateListener;
    }

    public AntiAddictionErrorListener getCallback()
    {
        return this.realNameNotifier;
    }

    public void setCallback(AntiAddictionErrorListener realNameNotifier)
    {
        this.realNameNotifier = realNameNotifier;
    }


    /**
     * Every attempt first cancels both ten-minute delays and stops the device countdowns, even
     * when nothing ends up launched.
     */
    public boolean tryLaunchRealName(Context context, final LoginResultParser user, final Bundle profileFields, final boolean startFromLogin)
    {
        this.resetDelays();
        this.antiAddictionHandler.stop();

        if ((!AntiAddictionConfig.getInstance().isRealNameEnabled()) || (user.isGuest) || user.realNameValid)
        {
            // Disabled, guest or already verified users are handed to the account handler, and
            // false tells the caller nothing was launched.
            handleAccountAntiAddi();
            return false;
        }
        final boolean canNotClosed = false;
        // Record type 102 goes to users whose loginType equals the guest login type, and 101 to
        // everyone else. canNotClosed is false, so the screen can be closed.
        this.launchMobileActivity(context, user, startFromLogin, profileFields, canNotClosed, ApiRequest.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType) ? 102 : 101);


        return true;
    }

    public void handleAccountAntiAddi()
    {
        accountHandler.handleAntiAddi();
    }

    public void handleDeviceRealNameCheck()
    {
        antiAddictionHandler.handleDeviceRealNameCheck();
    }

    public void checkWithLogin()
    {
        antiAddictionHandler.checkWithLogin();
    }

    /**
     * The listeners are cleared as well, so a later re-registration would forward nothing until
     * listeners are added again.
     */
    void unregisterLifecycle()
    {
        Application application = (Application) GameSdk.getInstance().getContext().getApplicationContext();
        application.unregisterActivityLifecycleCallbacks(this);
        listeners.clear();
    }

    /**
     * Cancels only the pending ten-minute delays; countdowns keep running until stop is called.
     */
    public void resetDelays()
    {
        this.antiAddictionHandler.removeDelay10MinRunnable();
        this.accountHandler.removeDelay10MinRunnable();
    }

    public void stopAccountAntiAddi()
    {
        this.accountHandler.stop();
    }

    /**
     * Delays are cancelled first, then the device and account countdowns stop.
     */
    public void reset()
    {
        resetDelays();
        stopAntiAddi();
        stopAccountAntiAddi();

    }

    public void stopAntiAddi()
    {
        this.antiAddictionHandler.stop();
    }

    /**
     * A countdown has run out: every timer stops and the limit screen shows. Without a user it is
     * the device's screen; an unverified guest gets 206, other users 203 or 204 by holiday.
     */
    void finishAntiAddiction()
    {
        reset();
        Context context = GameSdk.getInstance().getContext();
        LoginResultParser user = AppData.getInstance().getCurrentUser();
        if (user == null)
        {
            // isChild is false here, so the device path shows 203 or 204 according to the cached
            // holiday flag; the real-name flag passed as the last argument does not change which
            // screen appears.
            antiAddictionHandler.onAntiAddictionLimit(context, false, getLocalRealNameInfo().isRealNameValid);
        }
        else if (!user.realNameValid && ApiRequest.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType))
        {
            MobileActivity.startWithType(context, 206);
        }
        else
        {
            MobileActivity.startWithType(context, getAntiAddiInfo().isHoliday ? 203 : 204);
        }
    }

    /**
     * Inside a MobileActivity, the real-name fragment is pushed onto it. profileFields are merged
     * last, so any key they share with the arguments set here replaces that argument. From any
     * other context, MobileActivity is started with request 17 instead.
     */
    private void launchMobileActivity(Context context, LoginResultParser user, boolean startsFromLogin, Bundle profileFields, boolean canNotClosed, int restrictionRecordType)
    {
        if ((context instanceof MobileActivity))
        {
            Bundle args = new Bundle();
            args.putParcelable("user", user);
            args.putBoolean("can_not_closed", canNotClosed);
            args.putBoolean("from_login", startsFromLogin);
            args.putInt("real_name_type", restrictionRecordType);
            if (profileFields != null)
            {
                args.putAll(profileFields);
            }
            ((MobileActivity)context).pushFragment(RealNameAuthFragment.newInstance(args));
        }
        else
        {
            MobileActivity.startLogin(context, 17, user, true, profileFields, false, restrictionRecordType);
        }
    }


    /**
     * Builds the lgsdk_header map for AppConfig. open_id is set only for a user with a non-empty
     * openId; is_adult is 1 only for a signed-in adult and 0 otherwise; the app id is always
     * added. An exception is logged and may skip setHeaders, but reportAdultInfo still runs.
     */
    public void updateAppLogHeader()
    {
        try
        {
            LoginResultParser user = AppData.getInstance().getCurrentUser();
            JSONObject devicesHeader = new JSONObject();
            if ((user != null) && (!TextUtils.isEmpty(user.openId)))
            {
                devicesHeader.put("open_id", user.openId);
            }
            devicesHeader.put("is_adult", (user == null) || (!user.isAdult) ? 0 : 1);
            devicesHeader.put("local_app_id", GameSdk.getInstance().getAppId());
            HashMap<String, Object> header = new HashMap<>();
            header.put("lgsdk_header", devicesHeader);
            AppConfig.setHeaders(header);
        }
        catch (Exception e)
        {
            Logger.info("RealNameManager", "updateAppLogHeader() Exception:" + Log.getStackTraceString(e));
        }
        AntiAddictionLogger.reportAdultInfo();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {

    }

    @Override
    public void onActivityStarted(Activity activity)
    {

    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        Logger.info("RealNameManager", "onActivityResumed:countStart:" + ColorUtils.isForeground(activity) + "name:" + activity
                .getClass().getSimpleName());
        // Listeners are called in the order they were added.
        for (ActivityListener listener : listeners)
        {
            if (listener != null)
            {
                listener.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {

    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        Logger.info("RealNameManager", "onActivityStopped:countStart:" + "foreground:" + ColorUtils.isForeground(activity) + "name:" + activity
                .getClass().getSimpleName());
        for (ActivityListener listener : listeners)
        {
            if (listener != null)
            {
                listener.onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        Logger.info("RealNameManager", "onActivityDestroyed:countStart:" + "foreground:" + ColorUtils.isForeground(activity) + "name:" + activity
                .getClass().getSimpleName());
    }

    /**
     * PAUSE is the only state from which AntiAddictionHandler's onActivityResumed restarts the
     * count, and START the only state its onActivityStopped pauses.
     */
    enum CountState
    {
        START, PAUSE, FINISH;
    }

    /**
     * Implemented by AntiAddictionHandler, which pauses and resumes its count as activities stop
     * and resume.
     */
    public interface ActivityListener
    {
        void onActivityResumed(Activity activity);

        void onActivityStopped(Activity activity);
    }
}

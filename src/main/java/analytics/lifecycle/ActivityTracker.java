/*
 * Turns activity lifecycle callbacks into Session records sent through EventDispatcher. A resume
 * opens a session with duration -1, and the following pause sends a copy carrying the elapsed
 * time. All state is static, so every tracker instance shares it. The previous session's name is
 * passed on as referrer until the count of started activities drops to zero.
 */
package analytics.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import common.log.event.dispatch.EventDispatcher;

import platform.tracking.session.SessionListener;

import sdk.analytics.core.model.BaseSession;
import sdk.analytics.core.model.Session;

import sdk.util.Logger;

import java.util.HashSet;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Hash codes of activities created but not yet resumed; used to flag the first resume after
     * creation.
     */
    public static final HashSet<Integer> createdActivities = new HashSet<>(8);
    public final SessionListener callback;
    public static long lastPauseTime;
    public static String lastSessionName;
    public static Session currentSession = null;
    public static int startedCount = 0;
    public static boolean resumeCallbackEnabled = false;

    public ActivityTracker(SessionListener callback) {
        super();
        this.callback = callback;
    }

    /**
     * The name becomes "name:customName" only when customName is non-empty, e.g. ("a.Main", "tab")
     * gives "a.Main:tab". A null referrer becomes "". The session is dispatched at once as the
     * start record.
     */
    public static Session createSession(String name, String customName, long startTime, String referrer) {
        Session session = new Session();
        session.name = TextUtils.isEmpty(customName) ? name : name + ":" + customName;
        session.setTime(startTime);
        session.duration = -1L;
        session.data = referrer == null ? "" : referrer;
        EventDispatcher.dispatch(session);
        return session;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdActivities.add(activity.hashCode());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdActivities.remove(activity.hashCode());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only an open session is closed; a pause without one still notifies the callback.
        if (currentSession != null) {
            lastSessionName = currentSession.name;
            long now = System.currentTimeMillis();
            lastPauseTime = now;
            BaseSession pausedSession = currentSession;
            // Sends a copy stamped with the pause time: started at 1000 and paused at 4500 gives
            // duration 3500. A negative span, such as after the clock moved back, leaves the
            // copy's duration untouched and only logs.
            Session session = (Session) pausedSession.clone();
            session.setTime(now);
            long duration = now - pausedSession.startTime;
            if (duration >= 0L) {
                session.duration = duration;
            } else {
                Logger.log("U SHALL NOT PASS!", null);
            }
            EventDispatcher.dispatch(session);
            // Cleared so that a second pause does not send another end record.
            currentSession = null;
            if (activity != null) {
                activity.isChild();
            }
        }
        if (callback != null) {
            callback.onStateChanged(false);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        long now = System.currentTimeMillis();
        // The name of the session closed by the last pause becomes this session's referrer.
        currentSession = createSession(activity.getClass().getName(), "", now, lastSessionName);
        // remove returns true only on the first resume after onActivityCreated, so newActivity is
        // 1 once and 0 afterwards.
        currentSession.newActivity = createdActivities.remove(activity.hashCode()) ? 1 : 0;
        if (!activity.isChild()) {
            activity.getWindow().getDecorView().hashCode();
        }
        // The foreground notice is sent only when resumeCallbackEnabled is set, while pauses
        // notify unconditionally.
        if (callback != null && resumeCallbackEnabled) {
            callback.onStateChanged(true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Short-circuit: startedCount is decremented only while lastSessionName is set. At zero or
        // below, the referrer and pause time reset, so the next resume gets referrer "".
        if (lastSessionName != null && --startedCount <= 0) {
            lastSessionName = null;
            lastPauseTime = 0L;
        }
    }
}

package common.log.event.dispatch;

import login.util.EventReporter;
import sdk.analytics.core.model.BaseSession;
import sdk.analytics.core.model.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the analytics events to the event log. A page session becomes a "page" event: the label is
 * the page, the value the time spent on it (-1 when it is shown), with the previous page and the
 * new-activity flag.
 */
public class EventDispatcher {

    public static void dispatch(BaseSession event) {
        if (event instanceof Session) {
            Session page = (Session) event;
            Map<String, Object> extra = new HashMap<>();
            extra.put("referrer", page.data);
            extra.put("new_activity", page.newActivity);
            EventReporter.report("page", "page", page.name, page.duration, extra);
        }
    }
}

package sdk.analytics.core.model;

/**
 * A page session: the page's name, the time spent on it (-1 while it is shown), the previous page
 * and whether the page was newly created (1) or came back (0).
 */
public class Session extends BaseSession {

    public String name;
    public long duration;
    public String data;
    public int newActivity;

    public void setTime(long time) {
        startTime = time;
    }
}

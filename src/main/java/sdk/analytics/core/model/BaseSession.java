package sdk.analytics.core.model;

/**
 * One event of the analytics pipeline. A copy can be taken, so that the end of a page is sent as a
 * copy of its start.
 */
public abstract class BaseSession implements Cloneable {

    public long startTime;

    @Override
    public BaseSession clone() {
        try {
            return (BaseSession) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

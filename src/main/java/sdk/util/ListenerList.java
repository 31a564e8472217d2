package sdk.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of listeners that may be walked while one of them is added or removed.
 */
public class ListenerList<T> extends CopyOnWriteArrayList<T> {
}

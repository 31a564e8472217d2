/*
 * Holds two process-wide, bounded FIFO buffers, one of sessions and one of strings. Each buffer is
 * locked on itself while it is trimmed and appended.
 */
package analytics.collector;

import sdk.analytics.core.model.BaseSession;

import java.util.Arrays;
import java.util.LinkedList;

public class LogQueue {
    public static final LinkedList<BaseSession> eventQueue = new LinkedList<BaseSession>();
    public static final LinkedList<String> stringQueue = new LinkedList<String>();

    public static void addEvent(BaseSession session) {
        synchronized (eventQueue) {
            // Drops only one oldest entry once size exceeds 300, so the queue can reach 301: at
            // 301, one entry is polled and one added.
            if (eventQueue.size() > 300) {
                eventQueue.poll();
            }
            eventQueue.add(session);
        }
    }

    public static void addStrings(String[] strings) {
        synchronized (stringQueue) {
            // Trims to 300 before appending the whole array, so a large array can leave more than
            // 300 entries.
            while (stringQueue.size() > 0x12C) {
                stringQueue.poll();
            }
            stringQueue.addAll(Arrays.asList(strings));
        }
    }
}

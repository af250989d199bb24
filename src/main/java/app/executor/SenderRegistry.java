/*
 * Holds a process-wide, thread-safe list of request senders that callers look up by position, with
 * size and index access.
 */
package app.executor;

import java.util.concurrent.CopyOnWriteArrayList;

public class SenderRegistry {

    public static final CopyOnWriteArrayList<RequestSender> senders = new CopyOnWriteArrayList<>();

    public static int size() {
        return senders.size();
    }

    public static RequestSender get(int index) {
        return senders.get(index);
    }
}
